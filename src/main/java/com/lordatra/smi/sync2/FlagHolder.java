package com.lordatra.smi.sync2;

public class FlagHolder {
	
	private static FlagHolder instance = null;
   
   private boolean enabled = false;

   // Private constructor prevents instantiation from 
   // other classes 
   private FlagHolder() { }

   // Synchronized to guarantee that only a single 
   // thread can create the instance at a time.

   public static synchronized FlagHolder getInstance() 
   {
   	
        if (instance == null) 
        {    
        	synchronized (FlagHolder.class) 
        	{
            instance = new FlagHolder();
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
