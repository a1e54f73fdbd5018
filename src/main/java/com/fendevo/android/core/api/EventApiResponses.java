/*
 * Jackson response classes for the event endpoint. EventGetResponse reads the "event-collection"
 * array as EventJson entries and exposes it through the shared ItemsGetResponse contract.
 * EventJson adds an event date to the common item fields and writes everything into an Event model
 * object.
 */
package com.fendevo.android.core.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventApiResponses
{
    /**
     * Only holds nested classes, so it is never instantiated.
     */
    private EventApiResponses() {}

    public static class EventGetResponse extends ItemApiResponses.ItemsGetResponse<EventJson>
    {
        /**
         * Filled by Jackson from the "event-collection" key and stays null when the key is absent.
         */
        @JsonProperty("event-collection")
        private List<EventJson> events = null;

        @Override
        public ArrayList<EventJson> getItems()
        {
            // Returns a new list, so changes to it do not affect the parsed response. Without the
            // key it returns null, which the processor takes as nothing received.
            return events == null ? null : new ArrayList<EventJson>(events);
        }
    }


    /**
     * Unknown JSON keys are skipped instead of failing the whole parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EventJson extends ItemApiResponses.ItemJson
    {
        private static final long serialVersionUID = -8096030143997584306L;
        @JsonProperty("date")           public Date date = null;

        /**
         * Replaces the base updateModel with one that also passes the event date. pItem must be an
         * Event or the cast throws, and flags must be present in the JSON because its fields are
         * read directly.
         */
        public void updateModel(Item pItem)
        {
            ((Event) pItem).updateEvent(id, modified, created, user_id, menu_id, publish_date, read_count, status, push,
                    title, content, feedback_read_enabled, feedback_write_enabled, feedback_vote_enabled, feedback_count,
                    flags.modified, flags.opened, flags.markedAsRead, categories, generateThumbnailHash(), date);
        }
    }
}
