/*
 * Media stream post stored under its menuId and itemId pair, built either by storage or by Jackson
 * from API JSON through the annotated constructor. That constructor flattens the nested user
 * object and links each received attachment to this post. Attachments and the gap flag are not
 * registered columns: getSingleItemForIds and MediaItemLoader fill them after a fetch by querying
 * MediaAttachment and MediaItemGap with the same id pair. Likes change locally and are saved
 * through toggleLikeLocally, or are overwritten from server values with syncLikes.
 */
package com.welvodex.incrowd.android.framework.database.model;

import android.content.Context;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectLoader;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.JsonApiResponses;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
public class MediaItem extends ManagedObject implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * itemId and menuId carry the trailing null, null, 1 arguments and form the identity equals
	 * uses; attachments, gapAfterItem and the list of media are not registered.
	 */
	public static void registerProperties( EntityDescription e )
	{
		e.registerProperty( EntityProperty.buildProperty( "itemId", Integer.class, null, null, 1 ) );
		e.registerProperty( EntityProperty.buildProperty( "menuId", Integer.class, null, null, 1 ) );
		
		e.registerProperty( EntityProperty.buildProperty( "message", String.class ) );
        e.registerProperty( EntityProperty.buildProperty( "likeCount", Integer.class ) );
        e.registerProperty( EntityProperty.buildProperty( "didLike", Boolean.class ) );
        e.registerProperty( EntityProperty.buildProperty( "createdDate", Date.class ) );
        e.registerProperty( EntityProperty.buildProperty( "modifiedDate", Date.class ) );
        
        e.registerProperty( EntityProperty.buildProperty( "userId", Integer.class ) );
        e.registerProperty( EntityProperty.buildProperty( "currentUser", Boolean.class ) );
        e.registerProperty( EntityProperty.buildProperty( "userName", String.class ) );
        e.registerProperty( EntityProperty.buildProperty( "userAlias", String.class ) );
	}
    
    /**
     * Starts attachments as an immutable empty list, so getAttachments returns an empty list
     * rather than null until attachments are loaded.
     */
    public MediaItem()
    {
        attachments = Collections.emptyList();
    }
    
    /**
     * Jackson creator: the JSON keys id, menu_id, likes, did_like, created, modified, media and
     * user map onto differently named fields.
     */
    public MediaItem( @JsonProperty("id") Integer id, @JsonProperty("menu_id") Integer menu_id, @JsonProperty("message") String message,
            @JsonProperty("likes") Integer likes, @JsonProperty("did_like") Boolean did_like, @JsonProperty("created") Date created, 
            @JsonProperty("modified") Date modified, @JsonProperty("media") List<MediaAttachment> media, @JsonProperty("user") JsonApiResponses.MediaStreamUser user )
    {
        // this() runs first, so attachments already holds the empty list when media is absent.
        this();
        
        itemId = id;
        menuId = menu_id;
        this.message = message;
        likeCount = likes;
        didLike = did_like;
        createdDate = created;
        modifiedDate = modified;
        // A missing media array keeps the empty list.
        attachments = ( null != media ) ? media : attachments;
        // The nested user object is copied into flat fields; currentUser is not set here and stays
        // false.
        userId = user.getUserId();
        userName = user.getUsername();
        userAlias = user.getAlias();
        
        // init potentially present attachments
        for ( MediaAttachment a : this.attachments )
        {
            // Gives each attachment this post's ids so getAttachmentsForItemInMenu can find it
            // once stored.
            a.setLinkedItem( menuId, itemId );
        }
    }
	
	private Integer itemId = null;
    private Integer menuId = null;
    private String message = null;
    private Integer likeCount = null;
    private Boolean didLike = null;
    private Date createdDate = null;
    private Date modifiedDate = null;
    
    private List<MediaAttachment> attachments = null;
    
    // not stored in DB
    private Boolean gapAfterItem = false;
    
    private Integer userId = null;
    /**
     * Defaults to false; changed only through setFromCurrentUser.
     */
    private Boolean currentUser = false;
    private String userName = null;
    private String userAlias = null;

    public Integer getItemId() {
        return itemId;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public String getMessage() {
        return message;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public Boolean getDidLike() {
        return didLike;
    }
    
    /**
     * Overwrites both like values with server values; nothing is saved here, unlike
     * toggleLikeLocally.
     */
    public void syncLikes( Boolean userLikes, int likeC )
    {
    	didLike = userLikes;
        likeCount = likeC;
    }
		
	/**
	 * Flips didLike and moves likeCount by one to match: a liked post with 5 likes becomes unliked
	 * with 4, and a false didLike takes the else branch, going from 5 to 6.
	 */
	public void toggleLikeLocally( CDICStorage storage )
	{
	    if ( true == didLike )
	    {
	        didLike = false;
	        likeCount--;
	    }
	    else
	    {
	        didLike = true;
	        likeCount++;
	    }
	    
	    // save changes locally
	    if ( null != storage )
	    {
	    	storage.save( this );
	    }
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

    public List<MediaAttachment> getAttachments() {
        return attachments;
    }
    
    public Boolean getGapAfterItem() {
        return gapAfterItem;
    }

    public void setGapAfterItem(Boolean hasGap) {
        this.gapAfterItem = hasGap;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAlias() {
        return userAlias;
    }
    
	public void setFromCurrentUser( Boolean fromCurrUse )
	{
		currentUser = fromCurrUse;
	}
	
    public Boolean isFromCurrentUser()
    {
        return currentUser;
    }

    /**
     * The same instance is equal at once; otherwise both menuId and itemId must match, with two
     * null ids counting as equal.
     */
    @Override
    public boolean equals(Object o) 
    {
        return ( this == o ) || ( ( null != o ) && ( o instanceof MediaItem ) && sameId( ((MediaItem)o).getMenuId(), menuId ) && sameId( ((MediaItem)o).getItemId(), itemId ) ); 
    }

    @Override
    public int hashCode()
    {
        // Uses the same menuId and itemId pair as equals, null-safe.
        return 31 * ( ( null == menuId ) ? 0 : menuId.hashCode() ) + ( ( null == itemId ) ? 0 : itemId.hashCode() );
    }

    // null-safe value comparison of two ids
    private static boolean sameId( Integer first, Integer second )
    {
        return ( null == first ) ? ( null == second ) : first.equals( second );
    }
    
    /**
     * Sets gapAfterItem to true when a MediaItemGap row exists for this menu whose afterItemId
     * equals this post's itemId, and to false otherwise.
     */
    public void loadHasGap( ManagedObjectStorage storage )
    {
        final MediaItemGap gap = MediaItemGap.getSingleGapForIds( storage, this.menuId, this.itemId );
        this.gapAfterItem = ( null != gap ) ? true : false;
    }

	public List<MediaAttachment> loadAttachmentsFromStorage( ManagedObjectStorage storage )
	{
		return MediaAttachment.getAttachmentsForItemInMenu( storage, menuId, itemId );
	}
    
    public static FetchRequest<MediaItem> getItemsForMenuIdFetchRequest( CDICStorage storage, Integer menuId )
    {
        return getItemsForMenuIdFetchRequest( storage, menuId, -1 );
    }
    
	/**
	 * Sorted by createdDate newest first; the two-argument overload passes -1 as the limit.
	 */
	public static FetchRequest<MediaItem> getItemsForMenuIdFetchRequest( CDICStorage storage, Integer menuId, int limit )
	{
		return new FetchRequest.Builder<MediaItem>( MediaItem.class, storage ).setPredicate( "menuId = ?", "" + menuId )
	            .addSortDescriptor( new SortDescriptor( "createdDate", SortDescriptor.DESC ) ).setFetchLimit( limit ).build();
	}
	
    /**
     * Runs the fetch directly; attachments and gap flags are not loaded for these posts.
     */
    public static List<MediaItem> getItemsForMenuId( CDICStorage storage, Integer menuId )
    {
        return getItemsForMenuIdFetchRequest( storage, menuId ).fetch();
    }
    
    /**
     * Fetches at most one post, the newest by createdDate, and loads attachments and the gap flag
     * only for a found post; returns null when none matches.
     */
    public static MediaItem getSingleItemForIds( ManagedObjectStorage storage, Integer menuId, Integer itemId )
    {
        final FetchRequest<MediaItem> req = new FetchRequest.Builder<MediaItem>( MediaItem.class, storage )
                .setPredicate( "menuId = ? AND itemId = ?" , "" + menuId, "" + itemId ).setFetchLimit( 1 ).addSortDescriptor( new SortDescriptor( "createdDate", SortDescriptor.DESC ) ).build();

        final List<MediaItem> items = req.fetch();

        MediaItem item = null;
        if ( null != items && items.size() > 0 )
        {
        	item = items.get( 0 );
        	item.attachments = item.loadAttachmentsFromStorage( storage );
        	item.loadHasGap( storage );
        }

        return item;
    }
    
    /**
     * Loader that runs the fetch request and then fills attachments and the gap flag for every
     * post from the app-wide storage, two extra queries per post.
     */
    public static class MediaItemLoader extends ManagedObjectLoader<MediaItem>
    {

        public MediaItemLoader(Context context, FetchRequest<MediaItem> fetchRequest)
        {
            super(context, fetchRequest);
        }
        
        @Override
        protected List<MediaItem> fetchData()
        {
            final List<MediaItem> result = super.fetchData();
            final CDICStorage storage = LibraryApp.getCurrent().getStorage();
            for ( MediaItem m : result )
            {
                m.attachments = m.loadAttachmentsFromStorage( storage );
                m.loadHasGap( storage );
            }
            return result;
        }
    }
}
