/*
 * Event versions of the generic item API jobs. Each subclass plugs event-specific pieces into its
 * base job: the request path and Jackson type for listing, the EventProcessor taken from
 * DataProcessorHolder, and lookups of stored Event rows through EventOld with the job's storage.
 * EventItemFlagsSyncJob also picks the modified_since value for flag sync by querying storage for
 * the most recently changed flags in a menu. The menu id comes from the job intent.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.model.EventOld;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.EventProcessor;
import com.fendevo.android.core.dataproviders.processor.ItemProcessor;
import com.fendevo.android.core.model.Event;

import java.util.Date;
import java.util.List;

public class EventJobs
{
    private EventJobs() {}

    public static class EventsGetJob extends ItemsGetJob<Event, EventApiResponses.EventJson, EventApiResponses.EventGetResponse>
    {
        public EventsGetJob(ServiceJob.ServiceJobManager pJobManager, int pId, Intent pJobIntent)
        {
            super(pJobManager, pId, pJobIntent);
        }

        @Override
        protected String getPath()
        {
            // The menu id comes from the job intent and is -1 when the extra is missing, which
            // gives the path "menu/-1/event".
            int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
            // For example, menu id 12 gives "menu/12/event".
            return "menu/" + menuId + "/event";
        }

        @Override
        protected TypeReference<EventApiResponses.EventGetResponse> getTypeReference()
        {
            // The anonymous subclass keeps the full generic type at runtime so Jackson can build
            // EventGetResponse.
            return new TypeReference<EventApiResponses.EventGetResponse>() {};
        }

        @Override
        protected Event getLastModifiedItemForMenu(int pMenuId)
        {
            // The stored Event lookup is delegated to EventOld with this job's storage.
            return EventOld.getLastModifiedItemForMenu(pMenuId, getStorage());
        }

        @Override
        protected ItemProcessor<EventApiResponses.EventJson> getProcessor()
        {
            // The shared EventProcessor instance is fetched from the holder by its class on each
            // call.
            return DataProcessorHolder.getInstance().get(EventProcessor.class);
        }
    }

    public static class EventItemFlagsSyncJob extends ItemFlagsSyncJob<Event>
    {
        public EventItemFlagsSyncJob(ServiceJob.ServiceJobManager pJobManager, int pId, Intent pJobIntent)
        {
            super(pJobManager, pId, pJobIntent);
        }

        @Override
        protected Event getItem(Integer pObjectID)
        {
            return EventOld.getItemForId(pObjectID, getStorage());
        }

        @Override
        protected ItemProcessor<?> getProcessor()
        {
            return DataProcessorHolder.getInstance().get(EventProcessor.class);
        }

        /**
         * Finds when flags last changed in a menu. It fetches events in that menu, leaving out
         * those with status -1, sorts them by flagsModified newest first, and keeps only one. The
         * result is that event's flagsModified, or null when no event matches, in which case the
         * base job sends no modified_since filter.
         */
        @Override
        protected Date getModifiedSince(int pMenuId)
        {
            Date lastModified = null;
            FetchRequest<Event> fetchRequest = (new FetchRequest.Builder<Event>(Event.class, getStorage())).
                    setPredicate("menuId = ? AND status != -1", String.valueOf(pMenuId)).
                    addSortDescriptor(new SortDescriptor("flagsModified", SortDescriptor.DESC)).
                    setFetchLimit(1).
                    build();
            List<Event> result = fetchRequest.fetch();
            // last is null when the fetch found no event, and then null is returned.
            final Event last = CollectionUtils.first(result);

            if(null != last)
            {
                lastModified = last.getFlagsModified();
            }
            return lastModified;
        }
    }


    /**
     * Event version of the feedback-count job. It reads stored events by id and passes the count
     * to EventProcessor.
     */
    public static class EventGetFeedbackCountJob extends ItemGetFeedbackCountJob<Event>
    {
        public EventGetFeedbackCountJob(ServiceJob.ServiceJobManager pJobManager, int pId, Intent pJobIntent)
        {
            super(pJobManager, pId, pJobIntent);
        }

        @Override
        protected Event getItem(Integer pObjectID)
        {
            return EventOld.getItemForId(pObjectID, getStorage());
        }

        @Override
        protected ItemProcessor<?> getProcessor()
        {
            return DataProcessorHolder.getInstance().get(EventProcessor.class);
        }
    }
    
    /**
     * Event version of the mark-as-read job. It uses the same event lookup and the same processor
     * as the other event jobs.
     */
    public static class MarkEventAsReadJob extends ItemMarkAsReadJob<Event>
    {
        public MarkEventAsReadJob(ServiceJob.ServiceJobManager pJobManager, int pId, Intent pJobIntent)
        {
            super(pJobManager, pId, pJobIntent);
        }

        @Override
        protected Event getItem(Integer pObjectID)
        {
            return EventOld.getItemForId(pObjectID, getStorage());
        }

        @Override
        protected ItemProcessor<?> getProcessor()
        {
            return DataProcessorHolder.getInstance().get(EventProcessor.class);
        }
    }
}
