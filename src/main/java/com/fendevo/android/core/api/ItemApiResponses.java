/*
 * Jackson data classes for the generic item API. They cover four response shapes: a flags record
 * for one item, a feedback count, a collection of flags records, and an abstract paged list whose
 * subclasses name their own collection key. ItemJson holds the common item fields, and its
 * updateModel copies them into an Item along with the nested FlagsJson values and a thumbnail
 * string built from the nested thumbnail. Subclasses such as EventJson extend ItemJson with more
 * fields and override updateModel.
 */
package com.fendevo.android.core.api;

import com.welvodex.incrowd.android.framework.database.model.Thumbnail;
import com.welvodex.incrowd.android.framework.services.api.JsonObjects;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemApiResponses
{

    /**
     * The single updated flags record comes under the "item" key.
     */
    public static class ItemMarkAsReadResponse extends JsonObjects.ApiBaseResponse
    {
        @JsonProperty("item")    public ItemFlagsJson itemFlags = null;
    }

    /**
     * count stays null if the response has no "count" key, and the null is passed on to the
     * processor.
     */
    public static class ItemGetFeedbackCountResponse extends JsonObjects.ApiBaseResponse
    {
        @JsonProperty("count")   public Integer count = null;
    }

    /**
     * ItemFlagsSyncJob.handleResponse hands this collection to the processor. It stays null if
     * "item-collection" is missing.
     */
    public static class ItemFlagsSyncResponse extends JsonObjects.ApiBaseResponse
    {
        @JsonProperty("item-collection") public ArrayList<ItemFlagsJson> itemFlagsCollection = null;
    }

    /**
     * Base for paged list responses. Subclasses map their own JSON collection key and return it
     * through getItems.
     */
    public static abstract class ItemsGetResponse<T extends ItemJson> extends JsonObjects.ApiBaseResponse
    {
        /**
         * Defaults to false when the key is absent. It is a Boolean, so an explicit JSON null
         * leaves it null.
         */
        @JsonProperty("more-available")
        private Boolean moreAvailable = false;

        abstract public ArrayList<T> getItems();

        public Boolean isMoreAvailable()
        {
            return moreAvailable;
        }
    }

    /**
     * Links a flags object to its item through item_id.
     */
    public static class ItemFlagsJson extends JsonObjects.JsonBase implements Serializable
    {
        private static final long serialVersionUID = 3397793970118226809L;
        @JsonProperty("item_id")    public Integer item_id = null;
        @JsonProperty("flags")      public FlagsJson flags = null;
    }


    public static class FlagsJson extends JsonObjects.JsonBase implements Serializable
    {
        @JsonProperty("modified")       public Date modified = null;
        @JsonProperty("opened")         public Boolean opened = null;
        @JsonProperty("marked_as_read") public Boolean markedAsRead = null;

        /**
         * Copies the three flag values into the item as they are, nulls included.
         */
        public void updateModel(Item pItem)
        {
            pItem.updateFlags(modified, opened, markedAsRead);
        }
    }


    /**
     * Unknown JSON keys are ignored, so the server can add fields without breaking parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ItemJson extends JsonObjects.JsonBase implements Serializable
    {
        private static final long serialVersionUID = 3389854005051970697L;
        @JsonProperty("id")             public Integer  id                      = null;
        @JsonProperty("user_id")        public Integer  user_id                 = null;
        @JsonProperty("menu_id")        public Integer  menu_id                 = null;
        @JsonProperty("created")        public Date     created                 = null;
        @JsonProperty("modified")       public Date     modified                 = null;
        @JsonProperty("publish_date")   public Date     publish_date            = null;
        @JsonProperty("status")         public Integer  status                  = null;
        @JsonProperty("push")           public Boolean  push                    = null;
        @JsonProperty("read_count")     public Integer  read_count              = null;
        @JsonProperty("feedback_read_enabled")  public Boolean  feedback_read_enabled = null;
        @JsonProperty("feedback_write_enabled") public Boolean  feedback_write_enabled = null;
        @JsonProperty("feedback_vote_enabled")  public Boolean  feedback_vote_enabled = null;
        @JsonProperty("feedback_count") public Integer  feedback_count          = null;
        @JsonProperty("title")          public String   title                   = null;
        @JsonProperty("content")        public String   content                 = null;
        @JsonProperty("thumbnail")      public JsonObjects.JsonThumbnail thumbnail = null;
        @JsonProperty("attachments")    public List<JsonObjects.JsonAttachment> attachments = null;
        @JsonProperty("categories")     public List<Integer> categories;
        @JsonProperty("flags")          public FlagsJson flags                  = null;


        /**
         * Builds a temporary Thumbnail from the JSON hash, MIME type and filename and returns its
         * generated URI string. It returns null when the JSON has no thumbnail.
         */
        protected String generateThumbnailHash()
        {
            String thumbnailHash = null;
            if (null != thumbnail)
            {
                final Thumbnail temp = new Thumbnail();
                temp.hash = thumbnail.hash;
                temp.mimeType = thumbnail.mimeType;
                temp.originalFilename = thumbnail.filename;
                thumbnailHash = temp.generateUri();
            }
            return thumbnailHash;
        }


        /**
         * Passes every common field in one updateItem call. flags must be non-null because its
         * members are read directly. The thumbnail value is computed here with
         * generateThumbnailHash.
         */
        public void updateModel(Item pItem)
        {
            pItem.updateItem(id, modified, created, user_id, menu_id, publish_date, read_count, status, push, title,
                    content, feedback_read_enabled, feedback_write_enabled, feedback_vote_enabled, feedback_count,
                    flags.modified, flags.opened, flags.markedAsRead, categories, generateThumbnailHash());
        }
    }
}
