/*
 * Media attachment read from API JSON through Jackson field mappings and stored with linkUri as
 * its marked property. The item and menu ids are not in the JSON mapping: MediaItem's constructor
 * fills them through setLinkedItem for each attachment it receives. getAttachmentsForItemInMenu
 * later finds stored attachments by that pair.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Unknown JSON fields are skipped instead of failing deserialisation.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class MediaAttachment extends ManagedObject implements Serializable
{
    
	private static final long serialVersionUID = 1L;
    
    public static void registerProperties( EntityDescription e )
	{
	    // linkUri is the only property registered with the trailing null, null, 1 arguments.
	    e.registerProperty( EntityProperty.buildProperty( "linkUri", String.class, null, null, 1 ) );
	    
	    e.registerProperty( EntityProperty.buildProperty( "itemId", Integer.class ) );
	    e.registerProperty( EntityProperty.buildProperty( "menuId", Integer.class ) );
	    
	    e.registerProperty( EntityProperty.buildProperty( "mimeType", String.class ) );
	    e.registerProperty( EntityProperty.buildProperty( "attachmentType", Integer.class ) );
	}
    
    /**
     * JSON names differ from field names: mimetype, link and type map onto these three fields.
     */
    @JsonProperty( "mimetype" )
    private String mimeType = null;
    
    @JsonProperty( "link" )
    private String linkUri = null;
    
    @JsonProperty( "type" )
    private Integer attachmentType = null;
    
    private Integer itemId = null;
    private Integer menuId = null;
    
    /**
     * Package-private; MediaItem's JSON constructor calls it with that post's ids, menuId first.
     */
    void setLinkedItem( int menuId, int itemId )
    {
        this.itemId = itemId;
        this.menuId = menuId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLinkUri() {
        return linkUri;
    }

    public Integer getAttachmentType() {
        return attachmentType;
    }
    
    /**
     * Ids are joined into strings, so a null id becomes "null"; the predicate binds itemId before
     * menuId.
     */
    public static List<MediaAttachment> getAttachmentsForItemInMenu( ManagedObjectStorage storage, Integer menuId, Integer itemId )
    {
        final FetchRequest<MediaAttachment> req = new FetchRequest.Builder<MediaAttachment>( MediaAttachment.class, storage )
                .setPredicate( "itemId = ? AND menuId = ?", "" + itemId, "" + menuId ).build();
        
        return req.fetch();
    }

}
