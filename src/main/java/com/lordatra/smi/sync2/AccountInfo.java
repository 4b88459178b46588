package com.lordatra.smi.sync2;

public final class AccountInfo 
{
    String label;

    private String key;	
    private String secret;
    String alias;

    public AccountInfo() 
    {	
    }

    public AccountInfo(String label, String key, String secret, String alias) 
    {
        this.label = label;
        this.key = key;
        this.secret = secret;
        this.alias = alias;
    }

    public final String getKey() {
		return key;
	}

	public final String getSecret() {
		return secret;
	}
}
