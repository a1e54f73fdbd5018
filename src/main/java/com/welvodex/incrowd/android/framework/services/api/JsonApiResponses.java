/*
 * Jackson-bound models for media stream API responses: a single media item, a page of items with a
 * more-available flag, a map of like data keyed by string, and a list of users. Each response type
 * extends ApiBaseResponse, so callers check isSuccessful (result true and no error object) before
 * reading the payload. Collection getters return a new list or map copied from the parsed field,
 * so callers can change the container without touching the response object.
 */
package com.welvodex.incrowd.android.framework.services.api;

import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this file will contain all JSON objects that should be used as response objects!
 */

public class JsonApiResponses {

	/**
	 * Private constructor, because the outer class only groups the nested response types and is
	 * not meant to be instantiated.
	 */
	private JsonApiResponses()
	{
	}

    public static class MediaItemApiResponse extends JsonObjects.ApiBaseResponse
    {
        @JsonProperty("mediastream")
        private MediaItem mediaItem = null;

        public MediaItem getMediaItem()
        {
            return this.mediaItem;
        }
    }

    /**
     * representing the API response that will contain a collection of media items.
     *
     */
    public static class MediaCollectionApiResponse extends JsonObjects.ApiBaseResponse
    {
        @JsonProperty("mediastream-collection")
        private List<MediaItem> mediaCollection = null;

        @JsonProperty("more-available")
        private Boolean moreAvailable = null;

        public ArrayList<MediaItem> getMediaCollection()
        {
            // Copies the parsed list; if the "mediastream-collection" key was absent, the field
            // stays null and the ArrayList copy constructor throws NullPointerException.
            return new ArrayList<MediaItem>(this.mediaCollection);
        }

        public boolean isMoreAvailable()
        {
            boolean result = false;
            // A missing "more-available" key leaves the field null, which is reported the same as
            // false.
            if ( null != this.moreAvailable && true == this.moreAvailable )
                result = true;
            return result;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MediaItemLike extends JsonObjects.JsonBase implements Serializable
    {
        static public final Long serialVersionUID = 1L;

        @JsonProperty("likes")
        private Integer likeCount = null;

        @JsonProperty("did_like")
        private Boolean didLike = null;

        public Integer getLikeCount()
        {
            return this.likeCount;
        }

        public Boolean getDidLike()
        {
            return this.didLike;
        }
    }

    public static class LikeCollectionApiResponse extends JsonObjects.ApiBaseResponse
    {
        @JsonProperty("like-collection")
        private Map<String, MediaItemLike> likeCollection = null;

        public HashMap<String, MediaItemLike> getLikeCollection()
        {
            // Uses the same copy pattern as getMediaCollection, so a null map from an absent
            // "like-collection" key makes the HashMap constructor throw NullPointerException.
            return new HashMap<String, MediaItemLike>(this.likeCollection);
        }
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MediaStreamUser extends JsonObjects.JsonBase implements Serializable
    {
        public static final long serialVersionUID = 35836L;

        @JsonProperty("id")
        private Integer userId;

        @JsonProperty("alias")
        private String alias;

        @JsonProperty("username")
        private String username;

        public Integer getUserId() {
            return userId;
        }

        public String getAlias() {
            return alias;
        }

        public String getUsername() {
            return username;
        }
    }


    public static class LikersCollectionApiResponse extends JsonObjects.ApiBaseResponse
    {
        @JsonProperty("user-collection")
        private List<MediaStreamUser> userCollection = null;

        public ArrayList<MediaStreamUser> getUserCollection()
        {
            // A null list from an absent "user-collection" key makes this copy throw
            // NullPointerException as well.
            return new ArrayList<MediaStreamUser>(this.userCollection);
        }
    }


}
