/*
 * Models a status message from the server: a severity, its text, whether it blocks, and an
 * optional link with a caption and an href. Fields start with defaults, so keys missing from the
 * JSON read as a non-blocking notice with empty text. The getters turn the raw string and Boolean
 * into the enum and a plain boolean.
 */
package com.fendevo.android.core.api;

import android.support.annotation.NonNull;

import com.welvodex.incrowd.android.framework.services.api.JsonObjects;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Locale;

public class StatusMessageApiResponses {

    /**
     * The constants match the server's severity strings once those are upper-cased.
     */
    public static enum Severity {
        NOTICE,
        WARNING,
        CRITICAL;
    }

    public static class StatusMessageResponse extends JsonObjects.ApiBaseResponse {

        @JsonProperty("message")
        private StatusMessage message = null;

        public StatusMessage getMessage() {
            return this.message;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StatusMessage extends JsonObjects.JsonBase implements Serializable {

        private static final long serialVersionUID = 4778344665843229751L;

        @JsonProperty("severity")
        private String severity = "notice";

        @JsonProperty("message")
        private String message = "";

        @JsonProperty("blocking")
        private Boolean blocking = false;

        @JsonProperty("link")
        private StatusLink link = null;

        /**
         * Upper-cases with Locale.US before valueOf, so "warning" becomes WARNING. A null severity
         * maps to NOTICE, and any text outside the three constants makes valueOf throw
         * IllegalArgumentException.
         */
        public Severity getSeverity() {
            // Severity values are lower case, the enum constants upper case
            return this.severity == null ? Severity.NOTICE : Severity.valueOf(this.severity.toUpperCase(Locale.US));
        }

        public String getMessage() {
            return this.message;
        }

        public boolean isBlocking() {
            // Boolean.TRUE.equals treats a JSON null for "blocking" as false.
            return Boolean.TRUE.equals(blocking);
        }

        /**
         * True only when the "link" key was present with a non-null object.
         */
        public boolean hasLink() {
            return (null != link);
        }

        public StatusLink getLink() {
            return link;
        }
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StatusLink extends JsonObjects.JsonBase implements Serializable {

        private static final long serialVersionUID = 4027699890508193751L;

        /**
         * Caption and href default to empty strings, so the NonNull getters return "" when a key
         * is absent.
         */
        @JsonProperty("caption")
        private String caption = "";

        @JsonProperty("href")
        private String href = "";

        @NonNull
        public String getCaption() {
            return caption;
        }

        @NonNull
        public String getHref() {
            return href;
        }
    }
}
