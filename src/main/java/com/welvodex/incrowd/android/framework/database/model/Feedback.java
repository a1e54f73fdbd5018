/*
 * Stored feedback entry tied to an item and a user, with content, like count and vote flag held in
 * public fields. Static helpers build storage fetch requests that list entries for an itemId
 * newest first or find one entry by objectId. Identity for equals and hashCode rests on objectId
 * alone.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;

import java.util.Date;
import java.util.List;

public class Feedback extends ManagedObject
{
	
	/**
	 * Column names match the public field names below; objectId is the only one registered with
	 * the trailing null, null, 1 arguments.
	 */
	public static void registerProperties( EntityDescription e )
	{
		e.registerProperty( EntityProperty.buildProperty( "objectId", Integer.class, null, null, 1 ) );
		e.registerProperty( EntityProperty.buildProperty( "userId", Integer.class ) );
		e.registerProperty( EntityProperty.buildProperty( "itemId", Integer.class ) );
		e.registerProperty( EntityProperty.buildProperty( "whitelabelId", Integer.class ) );
		e.registerProperty( EntityProperty.buildProperty( "username", String.class ) );
		e.registerProperty( EntityProperty.buildProperty( "alias", String.class ) );
		e.registerProperty( EntityProperty.buildProperty( "date", Date.class ) );
	    e.registerProperty( EntityProperty.buildProperty( "createdDate", Date.class ) );
	    e.registerProperty( EntityProperty.buildProperty( "modifiedDate", Date.class ) );
	    e.registerProperty( EntityProperty.buildProperty( "likeCount", Integer.class ) );
	    e.registerProperty( EntityProperty.buildProperty( "didVote", Boolean.class ) );
		e.registerProperty( EntityProperty.buildProperty( "content", String.class ) );
	}
	
	/**
	 * Runs the request from getFeedbackFetchRequest at once, so results come sorted by date,
	 * newest first.
	 */
	public static List<Feedback> getFeedbackForItemWithID( Integer itemId, CDICStorage storage )
	{
        return getFeedbackFetchRequest( itemId, storage ).fetch();
	}
	
	/**
	 * The id is bound as text through String.valueOf, so a null itemId becomes "null". The request
	 * is returned without being run, so callers choose when to fetch.
	 */
	public static FetchRequest<Feedback> getFeedbackFetchRequest( Integer itemId, CDICStorage storage )
	{
	    final FetchRequest<Feedback> req = new FetchRequest.Builder<Feedback>( Feedback.class, storage )
	            .setPredicate( "itemId = ?" , String.valueOf( itemId ) ).addSortDescriptor( new SortDescriptor( "date", SortDescriptor.DESC ) ).build();
	    return req;
	}
	
    /**
     * Limits the fetch to one row and returns null when no entry matches.
     */
    public static Feedback getFeedbackWithId( Integer fbId, CDICStorage storage )
    {
        final FetchRequest<Feedback> req = new FetchRequest.Builder<Feedback>( Feedback.class, storage )
                .setPredicate( "objectId = ?" , String.valueOf( fbId ) ).setFetchLimit( 1 ).build();
        final List<Feedback> result = req.fetch();
        return ( 0 == result.size() ) ? null : result.get( 0 );
    }
    
    /**
     * Equality uses objectId only, matching hashCode, which maps a null id to 0.
     */
    @Override
    public boolean equals(Object o) 
    {
        return ( null != o ) ? ( ( o instanceof Feedback ) && ( objectId.equals( ((Feedback)o).objectId ) ) ) : false;
    }

    @Override
    public int hashCode()
    {
        return ( null == objectId ) ? 0 : objectId.hashCode();
    }
	
	@Override
	public String toString()
	{
		// A null Integer prints as "null" under both %s and %d, so missing ids do not break the
		// format.
		return String.format( "ID: %s (ITEM ID: %d - USER ID: %d) %s", objectId, itemId, userId, content );
	}
	
	/**
	 * Public fields, read and written directly, named as the properties registered above.
	 */
	public Integer objectId = null;
    public Integer userId = null;
    public Integer itemId = null;
    public Integer whitelabelId = null;
    public String username = null;
    public String alias = null;
    public Date date = null;
    public Date createdDate = null;
    public Date modifiedDate = null;
    public Integer likeCount = null;
    public Boolean didVote = null;
    public String content = null;
    
	
}
