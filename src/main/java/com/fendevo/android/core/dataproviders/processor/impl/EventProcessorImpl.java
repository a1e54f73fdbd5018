/*
 * Stores batches of event JSON through the shared item processing, then prunes the menu's old
 * events. Existing events are looked up by id or created. After each batch, every event of the
 * menu dated before a cutoff 31 days back is deleted.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import android.support.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.utils.DateTimeUtils;
import com.fendevo.android.core.api.EventApiResponses;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.dataproviders.processor.EventProcessor;
import com.fendevo.android.core.model.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Processor of (batches) of events
 */
public class EventProcessorImpl extends ItemProcessorImpl<Event, EventApiResponses.EventJson> implements EventProcessor {

    /**
     * Returns the first stored event with this id, or a new unsaved instance, so it never yields
     * null.
     */
    @Override
    @NonNull
    protected Event getItemInternal(final Integer itemId, final CDICStorage storage) {
        final FetchRequest<Event> request = EventFetchRequests.getItemForId(itemId, getStorage());
        Event event = CollectionUtils.first(request.fetch());
        if(event == null) {
            // Not stored yet, create a new instance
            event = storage.getEntityInstance(Event.class);
        }
        return event;
    }

    @Override
    public void processItems(final Integer menuId, final Integer beforeId, final List<EventApiResponses.EventJson> jsonItems, final boolean moreAvailable) {
        super.processItems(menuId, beforeId, jsonItems, moreAvailable);
        // Runs after the batch is saved, so events just received that are already older than the
        // cutoff are removed too.
        deleteOldEvents(menuId);
    }

    /**
     * Delete events of this menu whose date lies more than 31 days in the past
     * @param menuId The ID of the menu
     */
    protected void deleteOldEvents(final Integer menuId) {

        final CDICStorage storage = getStorage();
        final List<Event> allEventsForMenu = EventFetchRequests.getItemsForMenu(storage, menuId).fetch();
        final List<Event> toDelete = new ArrayList<>();
        // A calendar reused from DateTimeUtils; its time is overwritten here before use.
        final Calendar calendar = DateTimeUtils.calendar;

        calendar.setTime(new Date());
        // Sets the cutoff to the current day of month minus 31, keeping the current time of day.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 31);

        for(final Event event : allEventsForMenu) {
            // The comparison is strictly before, so an event exactly at the cutoff is kept.
            if(event.getDate().before(calendar.getTime())) {
                toDelete.add(event);
            }
        }

        storage.delete(toDelete);
    }


}
