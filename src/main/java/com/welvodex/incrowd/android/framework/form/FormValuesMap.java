package com.welvodex.incrowd.android.framework.form;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A serializable string-keyed map of form values that serves as the saved file format. Its typed
 * getters return null instead of throwing when the key is absent or the stored value is of another
 * type.
 */
@SuppressWarnings("serial")
public class FormValuesMap extends HashMap<String, Object> implements Serializable  {

    /**
     * Saved files can be read back only while this value stays the same.
     */
    private static final long serialVersionUID = 1234565784L;

	public String getString(String key) 
	{
		Object toReturn = get(key);
		if((null != toReturn) && (toReturn instanceof String)) 
		{
			toReturn = (String) toReturn;
	    } 
		else 
	    {
	        toReturn = null;
	    }
	    
		return (String) toReturn;
	}
	
	public Boolean getBoolean(String key) 
	{
		Object toReturn = get(key);
		if((null != toReturn) && (toReturn instanceof Boolean)) 
		{
			toReturn = (Boolean) toReturn;
	    } 
		else 
	    {
	        toReturn = null;
	    }
	    
		return (Boolean) toReturn;
	}
	
	public Double getDouble(String key) 
	{
		Object toReturn = get(key);
		if((null != toReturn) && (toReturn instanceof Double)) 
		{
			toReturn = (Double) toReturn;
	    } 
		else 
	    {
	        toReturn = null;
	    }
	    
		return (Double) toReturn;
	}
	
	/**
	 * Nested sections are stored as FormValuesMap values under a key; for example, a key holding a
	 * String returns null here.
	 */
	public FormValuesMap getSubValuesMap(String key) 
	{
		Object toReturn = get(key);
		if((null != toReturn) && (toReturn instanceof FormValuesMap)) 
		{
			toReturn = (FormValuesMap) toReturn;
	    } 
		else 
	    {
	        toReturn = null;
	    }
	    
		return (FormValuesMap) toReturn;
	}
}
