/*
 * Location record built on ExtrasModel that adds a display name column and answers the
 * "display_name" key besides the "extras." keys. Static helpers build fetch requests by menu while
 * skipping rows with a deletedDate, or by a display-name substring within a menu. Other helpers
 * fetch one row by its id pair and the most recently modified row in a menu.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.ApiResponseDynamicDetails;

import java.io.Serializable;
import java.util.List;

public class Location extends ExtrasModel implements Serializable
{
	
	public static final long serialVersionUID = 1L;
    
    /**
     * Calls the parent registration first so the shared columns are registered before displayName.
     */
    public static void registerProperties( EntityDescription e )
	{
    	ExtrasModel.registerProperties( e );
    	
	    e.registerProperty( EntityProperty.buildProperty( "displayName", String.class ) );
	}
    
    private String displayName = null;

	public String getDisplayName() {
		return displayName;
	}

    @Override
    public String valueForKey( String k )
    {
        // Case-insensitive, so "DISPLAY_NAME" also returns the name; a null key falls through to
        // the parent, which returns null.
        if ( "display_name".equalsIgnoreCase( k ) )
        {
            return getDisplayName();
        }
        else
        {
            return super.valueForKey( k );
        }
    }

	public void updateFromJson( ApiResponseDynamicDetails.LocationJson jsonLocation )
	{
		// Parent copy runs first so ids, dates and extras are set before displayName.
		super.updateFromJson( jsonLocation );

		displayName = jsonLocation.getDisplayName();
	}
    
    /**
     * Matches both ids and returns null when none is found; rows with a deletedDate are not
     * filtered out here.
     */
    public static Location getLocation( Integer objectId, Integer menuId, CDICStorage storage )
    {
        final FetchRequest<Location> req = new FetchRequest.Builder<Location>( Location.class, storage )
                .setPredicate( "objectId = ? AND menuId = ?" , String.valueOf( objectId ), String.valueOf( menuId ) ).setFetchLimit( 1 ).build();
        final List<Location> result = req.fetch();
        return ( 0 == result.size() ) ? null : result.get( 0 );
    }
    
    /**
     * Keeps only rows with a null deletedDate, the rows for which isDeleted returns false.
     */
    public static FetchRequest<Location> locationsForMenuFetchRequest( Integer menuId, CDICStorage storage )
    {
        final FetchRequest<Location> req = new FetchRequest.Builder<Location>( Location.class, storage )
                .setPredicate( "menuId = ? AND deletedDate is null" , String.valueOf( menuId ) ).build();
        return req;
    }
    
    /**
     * needle is wrapped in % on both sides, so "park" matches any display name containing it;
     * deleted rows are excluded.
     */
    public static FetchRequest<Location> searchLocationsInMenuFetchRequest( Integer menuId, CDICStorage storage, String needle )
    {
        final FetchRequest<Location> req = new FetchRequest.Builder<Location>( Location.class, storage )
                .setPredicate( "menuId = ? AND deletedDate is null AND displayName LIKE ?" , String.valueOf( menuId ), "%" + needle + "%" ).build();
        return req;
    }
    
    /**
     * Includes deleted rows, sorts by modifiedDate newest first and keeps the first, or returns
     * null if the menu has none.
     */
    public static Location lastModifiedLocation( Integer menuId, CDICStorage storage )
    {
        final FetchRequest<Location> req = new FetchRequest.Builder<Location>( Location.class, storage )
                .setPredicate( "menuId = ?" , String.valueOf( menuId ) ).addSortDescriptor( new SortDescriptor( "modifiedDate", SortDescriptor.DESC ) ).setFetchLimit( 1 ).build();
        final List<Location> result = req.fetch();
        return ( 0 == result.size() ) ? null : result.get( 0 );
    }

}
