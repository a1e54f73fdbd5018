/*
 * Stored marker saying a gap follows a given post in a menu, identified by menuId and afterItemId
 * and holding no other data. Rows are looked up by menu, or as one row for an exact menu and item
 * pair. MediaItem.loadHasGap uses that single lookup to set its gap flag.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;

import java.io.Serializable;
import java.util.List;

public class MediaItemGap extends ManagedObject implements Serializable
{
    
    private static final long serialVersionUID = 1L;

    /**
     * Both columns carry the trailing null, null, 1 arguments.
     */
    public static void registerProperties( EntityDescription e )
    {
        e.registerProperty( EntityProperty.buildProperty( "afterItemId", Integer.class, null, null, 1 ) );
        e.registerProperty( EntityProperty.buildProperty( "menuId", Integer.class, null, null, 1 ) );
    }
    
    public MediaItemGap()
    {
        this.menuId = null;
        this.afterItemId = null;
    }

    public MediaItemGap( Integer menuId, Integer afterItemId )
    {
        this();
        this.menuId = menuId;
        this.afterItemId = afterItemId;
    }

    private Integer menuId = null;
    private Integer afterItemId = null;

    /**
     * No sort descriptor is added, so rows come in whatever order storage returns.
     */
    public static FetchRequest<MediaItemGap> getGapsForMenuIdFetchRequest( ManagedObjectStorage storage, Integer menuId )
    {
        return new FetchRequest.Builder<MediaItemGap>( MediaItemGap.class, storage ).setPredicate( "menuId = ?", "" + menuId ).build();
    }
    
    public static List<MediaItemGap> getGapsForMenuId( ManagedObjectStorage storage, Integer menuId )
    {
        return getGapsForMenuIdFetchRequest( storage, menuId ).fetch();
    }

    /**
     * Limits the fetch to one row; a null or empty result list yields null, meaning no gap follows
     * that item.
     */
    public static MediaItemGap getSingleGapForIds( ManagedObjectStorage storage, int menuId, int afterItemId )
    {
        final FetchRequest<MediaItemGap> req = new FetchRequest.Builder<MediaItemGap>( MediaItemGap.class, storage )
                .setPredicate( "menuId = ? AND afterItemId = ?", "" + menuId, "" + afterItemId ).setFetchLimit( 1 ).build();

        final List<MediaItemGap> gaps = req.fetch();

        return ( null != gaps && gaps.size() > 0 ) ? gaps.get( 0 ) : null;
    }

}
