package com.welvodex.incrowd.android.framework.services.api;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A JsonObject is a Java object representation of a JSON object that we receive over the web.
 * This file contains all JSON objects that are used by the API. A class is a class, no matter in which
 * file it resides! The only thing to note here is the annotation '@JsonIgnoreProperties(ignoreUnknown = true)',
 * as we might not always need all variables.
 * <p />
 * This annotation is used to indicate that properties that are not mapped should be ignored.
 */

public class JsonObjects {

    /** base implementation for all JSON objects */
    public static class JsonBase
    {
        /**
         * internal variable used for unknown properties instead of crashing [Jackson feature]
         *
         * @see {@link JsonObjects.JsonBase#setUnknown(String, Object)}
         */
        Map<String, Object> unknownProperties = new HashMap<String, Object>();

        /**
         * Public no-argument constructor, so that subclasses can be instantiated before their
         * fields are filled.
         */
        public JsonBase() {}

        /**
         * fall back, mostly for debugging. This way, when you get new data objects, that you don't know of,
         * you still get the response in a map to query for manually, instead of getting a Jackson exception.
         * <p />
         * <b>NOTE:</b> Jackson will crash of there are any properties on the received JSON body that it does
         * not know about.
         *
         * @param key not {@code null}
         * @param value not {@code null}
         */
        @JsonAnySetter
        public void setUnknown(String key, Object value)
        {
            // Called for every JSON key that has no matching property. A repeated key overwrites
            // the earlier value.
            this.unknownProperties.put(key, value);
        }

        /**
         * method for receiving the map entry for requested unknown property.
         *
         * @param key not {@code null}
         *
         * @return the Object contained in the property, or {@code null} if non-existent
         */
        public Object getUnknown(String key)
        {
            return this.unknownProperties.get(key);
        }

        /**
         * method for receiving the Set of full unknown key's
         *
         * @return not {@code null} Set with {@code String} entries, can be empty.
         */
        public Set<String> getUnknownKeys()
        {
            // This is a live view of the map. Removing a key here removes the stored value, and
            // later unknown keys show up in it.
            return this.unknownProperties.keySet();
        }
    }

    /**
     * {
            "result": true,
            "error": {
            "code": "errorcode",
                    "message": "error description"
        }
        }     *
     */
    public static class ApiBaseResponse extends JsonBase
    {
        /**
         * Defaults to false, so a body without "result" never counts as successful.
         */
        @JsonProperty("result")
        public Boolean result = false;

        @JsonProperty("error")
        public JsonError error = null;

        /**
         * convenience method to verify if response was valid.
         *
         * @return {@code true} if successful, {@code false} if unsuccessful
         */
        public boolean isSuccessful()
        {
            // Both conditions are needed: an "error" object marks failure even when "result" is
            // true. A JSON null for "result" makes the unboxing here throw.
            return true == this.result && null == this.error;
        }
    }

    /**
     *
     * {
            "code": "errorcode",
            "message": ""
        }     *
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class JsonError extends JsonBase
    {
        @JsonProperty("code")
        public Integer code = null;

        @JsonProperty("message")
        public String message;
    }

    /**
     * possible sub-objects:
     * <ul>
     *  <li>although not specified, can contain "platform" object</li>
     *  <li>although not specified, can contain "user" object</li>
     * </ul>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class JsonPushDevice extends JsonBase
    {
        @JsonProperty("id")
        public Integer id = null;

        @JsonProperty("whitelabelPlatformId")
        public Integer whitelabelPlatformId = null;

        @JsonProperty("push")
        public Integer push = null;

        @JsonProperty("modified")
        public Date modified = null;

        @JsonProperty("activationMailSentDate")
        public Date activationMailSentDate = null;

        @JsonProperty("user_id")
        public Integer user_id = null;

        @JsonProperty("lastLogin")
        public Date lastLogin = null;

        @JsonProperty("creationDate")
        public Date creationDate = null;

        @JsonProperty("created")
        public Date created = null;

        @JsonProperty("push_token")
        public String pushToken = null;

        @JsonProperty("status")
        public Integer status = null;

        @JsonProperty("whitelabel_id")
        public Integer whitelabelId = null;

        /**
         * Typed as JsonBase so that any nested object binds without its own class. Its keys end up
         * in that object's unknown-property map through setUnknown.
         */
        @JsonProperty("platform")
        public JsonBase platform = null;

        @JsonProperty("user")
        public JsonBase user = null;
    }

    /** items that can be attached to possibly multiple items, in this case: thumbnail, attachment */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static abstract class JsonBaseAttachment implements Serializable
    {
        /**
         * This base does not extend JsonBase, so it has no any-setter. Keys that are not mapped
         * are only skipped through ignoreUnknown.
         */
        private static final long serialVersionUID = 7443162162099697963L;

        @JsonProperty("filename")
        public String filename = null;

        @JsonProperty("hash")
        public String hash = null;

        @JsonProperty("mime")
        public String mimeType = null;
    }

    /**
     * JSON representation of an attachment.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class JsonAttachment extends JsonBaseAttachment
    {
        private static final long serialVersionUID = 819490114446428537L;

        /** flag if attachment is available offline */
        @JsonProperty("offline_available")
        public Boolean offline_available = null;

        public JsonAttachment()
        {
            super();
        }
    }

    /**
     * JSON representation of a thumbnail.
     *
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class JsonThumbnail extends JsonBaseAttachment
    {
        /**
         * Serial version values belong to each class, so sharing the number with JsonAttachment
         * does not tie the two classes together.
         */
        private static final long serialVersionUID = 819490114446428537L;

        public JsonThumbnail()
        {
            super();
        }
    }

    /**
     * Not a JsonBase, so keys that are not mapped are discarded rather than kept for getUnknown.
     */
    @SuppressWarnings("unused")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class JsonSession
    {
        @JsonProperty("id")
        public Integer id = null;

        @JsonProperty("expiry_date")
        public Date expiryDate = null;

        @JsonProperty("creation_date")
        public Date creationDate = null;

        /**
         * session token for delta session login
         */
        @JsonProperty("session_token")
        public String sessionToken = null;

        @JsonProperty("device_id")
        public Integer deviceId = null;

        @JsonProperty("user_id")
        public Integer userId = null;

        @JsonProperty("whitelabel_id")
        public Integer whitelabelId = null;

        /** corresponding JSON object for {@code User} */
        @JsonProperty("user")
        public JsonUser user = null;

        /** corresponding JSON object for {@code Whitelabel} */
        @JsonProperty("whitelabel")
        public JsonWhitelabel whitelabel = null;

        /**
         * as we have a sub JSON object nested in the whitelabel object, this is a different representation with just
         * the items we need.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class JsonWhitelabel
        {
            /**
             * Only display_name is bound. The nested objects inside the whitelabel object are
             * skipped through ignoreUnknown.
             */
            @JsonProperty("display_name")
            public String displayName = null;
        }

        /**
         * JSON object representing a user.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class JsonUser
        {
            @JsonProperty("username")
            public String username = null;

            @JsonProperty("role")
            public Integer role = null;

            /**
             * Kept as a raw string; no date parsing is applied to it.
             */
            @JsonProperty("last_significant_change")
            public String lastSignificantChange = null;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class JsonFeedback
    {
        @JsonProperty("id")
        Integer id = null;

        @JsonProperty("user_id")
        Integer user_id = null;

        @JsonProperty("item_id")
        Integer item_id = null;

        @JsonProperty("whitelabel_id")
        Integer whitelabel_id = null;

        @JsonProperty("user")
        JsonFeedbackUserInfo userInfo = null;

        @JsonProperty("date")
        Date date = null;

        @JsonProperty("created")
        Date created = null;

        @JsonProperty("modified")
        Date modified = null;

        @JsonProperty("did_vote")
        Boolean did_vote = null;

        @JsonProperty("like_count")
        Integer like_count = null;

        @JsonProperty("content")
        String content = null;

        /**
         * Unlike its parent, this class carries no ignoreUnknown. Extra keys in "user" are
         * therefore handled according to the mapper's own settings.
         */
        static class JsonFeedbackUserInfo
        {
            @JsonProperty("username")
            String username = null;

            @JsonProperty("alias")
            String alias = null;
        }
    }

}
