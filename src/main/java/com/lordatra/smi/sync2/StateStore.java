package com.lordatra.smi.sync2;

public class StateStore {
	
	private static StateStore instance = null;
   
   private boolean enabled = false;

   // Private constructor prevents instantiation from 
   // other classes 
   private StateStore() { }

   // Synchronized to guarantee that only a single 
   // thread can create the instance at a time.

   public static synchronized StateStore getInstance() 
   {
   	
        if (instance == null) 
        {    
        	synchronized (StateStore.class) 
        	{
            instance = new StateStore();
        	}
        	
        }
        return instance;
    }	

	
	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
