/*
 * Message-specific response types. The list response maps "message-collection" onto the generic
 * getItems getter. MessageJson adds nothing to ItemJson except its own type and serial id.
 */
package com.fendevo.android.core.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class MessageApiResponses {

    /**
     * The private constructor keeps this holder of nested types from being instantiated.
     */
    private MessageApiResponses() {

    }

    public static class MessageGetResponse extends ItemApiResponses.ItemsGetResponse<MessageJson> {

        @JsonProperty("message-collection")
        private List<MessageJson> messages = null;


        @Override
        public ArrayList<MessageJson> getItems() {
            // Without the "message-collection" key it returns null, which the processor takes as
            // nothing received.
            return messages == null ? null : new ArrayList<MessageJson>(messages);
        }
    }

    /**
     * The separate subclass gives the message jobs and processor a distinct JSON type parameter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageJson extends ItemApiResponses.ItemJson {

        private static final long serialVersionUID = 4711782708938306L;
    }

}
