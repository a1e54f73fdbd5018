/*
 * Holds Jackson-mapped models for the detail definitions that the server returns for contacts and
 * locations. Each definition is read into a DetailDefinitionJson, and contact definitions add a
 * permissions value on top of it. Two response wrappers each take one JSON array under their own
 * collection key and hand it out through getDefinitions. The definition classes skip JSON keys
 * they do not declare, so extra server fields do not break parsing.
 */
package com.welvodex.incrowd.android.framework.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApiResponseDefinitions
{
    // A baseclass for all definition types
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DetailDefinitionJson extends JsonObjects.JsonBase implements Serializable
    {
        /**
         * Every field starts as null and uses boxed types, so a key missing from the JSON stays
         * null and can be told apart from a real 0.
         */
        @JsonProperty("id")
        private Integer id = null;

        @JsonProperty("modified")
        private Date modifiedDate = null;

        @JsonProperty("created")
        private Date createdDate = null;

        @JsonProperty("key")
        private String key = null;

        @JsonProperty("display_name")
        private String displayName = null;

        @JsonProperty("options")
        private String options = null;

        @JsonProperty("weight")
        private Integer weight = null;

        @JsonProperty("type")
        private String type = null;

        public Integer getId()
        {
            return id;
        }


        public Date getModifiedDate()
        {
            return modifiedDate;
        }


        public Date getCreatedDate()
        {
            return createdDate;
        }


        public String getKey()
        {
            return key;
        }


        public String getDisplayName()
        {
            return displayName;
        }


        public String getOptions()
        {
            return options;
        }


        public Integer getWeight()
        {
            return weight;
        }


        public String getType()
        {
            return type;
        }
    }

    // response for a definition extra key value pair for a contact
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContactDetailDefinitionJson extends ApiResponseDefinitions.DetailDefinitionJson
        implements Serializable
    {
        /**
         * Only contact definitions carry this key; location definitions are read without it.
         */
        @JsonProperty("permissions")
        private Integer permissions = null;

        public Integer getPermissions()
        {
            return permissions;
        }
    }


    // Response for a get extra definitions for a location collection
    public static class LocationExtrasDefinitionApiResponse extends JsonObjects.ApiBaseResponse
    {
        /**
         * The JSON key must match this hyphenated name exactly, or the list stays null.
         */
        @JsonProperty("location-extras-definition-collection")
        private List<DetailDefinitionJson> definitions = null;


        public ArrayList<ApiResponseDefinitions.DetailDefinitionJson> getDefinitions()
        {
            // Returns a fresh copy, so callers can change it without touching the parsed response;
            // if the collection key was absent, copying the null list throws NullPointerException.
            return new ArrayList<DetailDefinitionJson>(this.definitions);
        }
    }


    // Response for a get extra definitions for a contact collection
    public static class ContactExtrasDefinitionApiResponse extends JsonObjects.ApiBaseResponse
    {
        @JsonProperty("user-extras-definition-collection")
        private List<ApiResponseDefinitions.ContactDetailDefinitionJson> definitions = null;


        public ArrayList<ApiResponseDefinitions.ContactDetailDefinitionJson> getDefinitions()
        {
            // Copies the list the same way as the location response, with the same failure when
            // the key is missing.
            return new ArrayList<ContactDetailDefinitionJson>(this.definitions);
        }
    }
}
