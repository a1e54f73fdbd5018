/*
 * Jackson data holders for server responses that list locations and contacts. Each collection
 * response reads a JSON array under a hyphenated key and hands out a new ArrayList copy, or an
 * empty list when the array was absent, so callers can change the list without touching the parsed
 * field. Location and contact entries both inherit the id, menu id, timestamps and extras map from
 * BaseDynamicDetailJson. Unknown JSON keys are skipped for the entry classes.
 */
package com.welvodex.incrowd.android.framework.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ApiResponseDynamicDetails {
    public static class LocationCollectionApiResponse extends JsonObjects.ApiBaseResponse {

        @JsonProperty("location-collection")
        private List<LocationJson> locations = null;

        public ArrayList<LocationJson> getLocations() {
            // Null means the response had no "location-collection" key. Returning an empty list
            // lets callers iterate without a null check.
            return locations == null ? new ArrayList<LocationJson>() : new ArrayList<>(locations);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LocationJson extends BaseDynamicDetailJson {

        @JsonProperty("display_name")
        private String displayName = null;

        public String getDisplayName() {
            return this.displayName;
        }
    }

    public static class ContactCollectionApiResponse extends JsonObjects.ApiBaseResponse {

        @JsonProperty("contact-collection")
        private List<ContactJson> contacts = null;

        public ArrayList<ContactJson> getContacts() {
            return contacts == null ? new ArrayList<ContactJson>() : new ArrayList<>(contacts);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContactJson extends BaseDynamicDetailJson {

        @JsonProperty("alias")
        private String alias = null;

        @JsonProperty("username")
        private String username = null;

        /**
         * Stays null when the contact JSON has no "profile_picture" object, so callers must check
         * before using the thumbnail.
         */
        @JsonProperty("profile_picture")
        private JsonObjects.JsonThumbnail profilePicture = null;

        public String getAlias() {
            return this.alias;
        }

        public String getUsername() {
            return this.username;
        }

        public JsonObjects.JsonThumbnail getProfilePicture() {
            return this.profilePicture;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BaseDynamicDetailJson extends JsonObjects.JsonBase {

        @JsonProperty("id")
        private Integer objectId = null;

        @JsonProperty("menu_id")
        private Integer menuId = null;

        @JsonProperty("modified")
        private Date modifiedDate = null;

        @JsonProperty("created")
        private Date createdDate = null;

        /**
         * Like the other dates here, this stays null when its key is absent. How the value is
         * turned into a Date depends on the mapper that reads these classes.
         */
        @JsonProperty("deleted")
        private Date deletedDate = null;

        @JsonProperty("extras")
        private Map<String,String> extras = null;

        public Integer getObjectId() {
            return this.objectId;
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

        /**
         * Unlike the collection getters, this returns the parsed map itself rather than a copy,
         * and it is null when "extras" is absent.
         */
        public Map<String, String> getExtras() {
            return this.extras;
        }
    }
}
