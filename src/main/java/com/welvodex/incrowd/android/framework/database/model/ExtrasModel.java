/*
 * Base stored record keyed by objectId and menuId that keeps a free-form string map as one JSON
 * text column and answers lookups into it through keys prefixed with "extras.". updateFromJson
 * copies ids and dates from a parsed API object and writes its extras into that string.
 * getExtrasMap parses the string on first use and caches the map until the next updateFromJson
 * clears it. valueForKey strips the prefix and reads from that cached map, so subclasses can
 * override it to answer their own keys first.
 */
package com.welvodex.incrowd.android.framework.database.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.services.api.ApiResponseDynamicDetails;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExtrasModel extends ManagedObject implements Serializable
{
	
    public static final long serialVersionUID = 1L;
    
    public static final String TAG = "ExtrasModel";
    
	/**
	 * Prefix removed before the map lookup: for "extras.color" the map is queried with "color".
	 */
	protected static String EXTRAS = "extras.";
	
	/**
	 * Subclasses call this first and then add their own columns. objectId and menuId are the two
	 * registered with the trailing null, null, 1 arguments, and they are the pair equals compares.
	 */
	public static void registerProperties( EntityDescription e )
	{
		e.registerProperty( EntityProperty.buildProperty( "objectId", Integer.class, null, null, 1 )  );
		e.registerProperty( EntityProperty.buildProperty( "menuId", Integer.class, null, null, 1 )  );
		e.registerProperty( EntityProperty.buildProperty( "modifiedDate", Date.class )  );
        e.registerProperty( EntityProperty.buildProperty( "createdDate", Date.class )  );
        e.registerProperty( EntityProperty.buildProperty( "deletedDate", Date.class )  );
		
		e.registerProperty( EntityProperty.buildProperty( "extras", String.class )  );
	}
	
	private Integer objectId = null;
    private Integer menuId = null;
    private Date modifiedDate = null;
    private Date createdDate = null;
    private Date deletedDate = null;
    private String extras = null;
	
	public Integer getObjectId() {
		return objectId;
	}

	public Integer getMenuId() {
		return menuId;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

    public Date getDeletedDate() {
        return deletedDate;
    }
    
	public boolean isDeleted()
	{
	    return null != deletedDate;
	}

	public String valueForKey( String k )
	{
	    // A null key, or one without the prefix, returns null without parsing the map.
	    if ( null == k || true != k.startsWith( EXTRAS ) )
	    {
	        return null;
	    }
	    
	    // For "extras.venue" the map is asked for "venue"; a missing entry gives null.
	    return getExtrasMap().get( k.substring( EXTRAS.length() ) );
	}

	/**
	 * Shared Jackson type token so readValue yields a Map<String, String>.
	 */
	private static TypeReference<Map<String, String>> sExtrasTypeReference = new TypeReference<Map<String, String>>() {};
	
	/**
	 * Cached parse of extras; null means not parsed yet. It is not among the registered
	 * properties.
	 */
	private Map<String, String> extrasMapped = null;
	
	public Map<String, String> getExtrasMap()
	{
		// Parses only once; later calls return the same cached map object.
		if ( null == extrasMapped )
		{
			try
			{
				extrasMapped = JsonParseUtils.getSharedObjectMapper().readValue( extras, sExtrasTypeReference );
			}
			catch ( Exception ex )
			{
				DLog.e( TAG, getClass().getSimpleName() + ".getExtrasMap()", ex );
				// Any parse exception is logged and an empty map is cached instead, so later calls
				// return it without parsing again until updateFromJson resets the cache.
				extrasMapped = new HashMap<String,String>( 0 );
			}
		}
		return extrasMapped;
	}
	
	/**
	 * Two records are equal when both objectId and menuId match; the check is instanceof, so a
	 * subclass instance can equal an ExtrasModel.
	 */
	@Override
	public boolean equals(Object o) 
	{
		return ( null != o ) ? ( ( o instanceof ExtrasModel ) && ( objectId.equals( ((ExtrasModel)o).objectId ) )&& ( menuId.equals( ((ExtrasModel)o).menuId ) ) ) : false;
	}

	@Override
	public int hashCode()
	{
		// Uses the same objectId and menuId pair as equals, null-safe.
		return 31 * ( ( null == objectId ) ? 0 : objectId.hashCode() ) + ( ( null == menuId ) ? 0 : menuId.hashCode() );
	}

	public void updateFromJson( ApiResponseDynamicDetails.BaseDynamicDetailJson jsonUser )
	{
		objectId = jsonUser.getObjectId();
        menuId = jsonUser.getMenuId();
        modifiedDate = jsonUser.getModifiedDate();
        createdDate = jsonUser.getCreatedDate();
        deletedDate = jsonUser.getDeletedDate();
        try 
        {
        		// Serialises whatever getExtras returns and clears the cache only on success, so
        		// the next getExtrasMap reparses the new string.
        		extras = JsonParseUtils.getSharedObjectMapper().writeValueAsString( jsonUser.getExtras() );
        		extrasMapped = null;
        }
        catch ( Exception ex )
        {
        		DLog.e( TAG, getClass().getSimpleName() + ".updateFromJson() EXCEPTION SERIALIZING EXTRAS", ex );
        		// On failure the previous string is kept, or "{}" is stored when there was none,
        		// so later parsing sees a JSON object.
        		if ( TextUtils.isEmpty( extras ) )
        		{
        			extras = "{}";
        		}
        }
	}
}
