/*
 * Binds the generic item jobs to messages: feedback count, flag sync, list fetch and mark as read.
 * Each nested job looks messages up through MessageOld helpers over the job's storage and returns
 * the shared MessageProcessor. Request building and response handling come from the generic base
 * classes. Only MessageItemFlagsSyncJob runs its own query, which finds the newest flags-modified
 * date among a menu's messages.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.model.MessageOld;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.ItemProcessor;
import com.fendevo.android.core.dataproviders.processor.MessageProcessor;
import com.fendevo.android.core.model.Message;

import java.util.Date;
import java.util.List;

public class MessageJobs {

    /**
     * This class only groups the nested job types, so it has no instances.
     */
    private MessageJobs() {
    }

    public static class MessageGetFeedbackCountJob extends ItemGetFeedbackCountJob<Message> {

        public MessageGetFeedbackCountJob(ServiceJob.ServiceJobManager serviceJobManager, int jobId, Intent jobIntent) {
            super(serviceJobManager, jobId, jobIntent);
        }

        @Override
        protected Message getItem(Integer objectID) {
            // Looks up a stored message by id in this job's storage.
            return MessageOld.getItemForId(objectID, getStorage());
        }

        @Override
        protected ItemProcessor<?> getProcessor() {
            return DataProcessorHolder.getInstance().get(MessageProcessor.class);
        }
    }

    public static class MessageItemFlagsSyncJob extends ItemFlagsSyncJob<Message> {

        public MessageItemFlagsSyncJob(ServiceJob.ServiceJobManager serviceJobManager, int jobId, Intent jobIntent) {
            super(serviceJobManager, jobId, jobIntent);
        }

        @Override
        protected Message getItem(Integer objectID) {
            return MessageOld.getItemForId(objectID, getStorage());
        }

        @Override
        protected Date getModifiedSince(int menuId) {
            // Selects messages of this menu whose status is not -1, sorted by flagsModified
            // descending with a limit of 1, so the single result carries the newest flags date.
            // The menu id is bound as a string parameter.
            FetchRequest<Message> req = new FetchRequest.Builder<>(Message.class, getStorage())
                    .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                    .addSortDescriptor(new SortDescriptor("flagsModified", SortDescriptor.DESC))
                    .setFetchLimit(1).build();

            List<Message> result = req.fetch();
            Message last = CollectionUtils.first(result);

            // Returns null when no message matches, for example for a menu with no stored
            // messages.
            return last != null ? last.getFlagsModified() : null;
        }

        @Override
        protected ItemProcessor<?> getProcessor() {
            return DataProcessorHolder.getInstance().get(MessageProcessor.class);
        }
    }

    public static class MessagesGetJob extends ItemsGetJob<Message, MessageApiResponses.MessageJson, MessageApiResponses.MessageGetResponse> {

        public MessagesGetJob(ServiceJob.ServiceJobManager serviceJobManager, int jobId, Intent jobIntent) {
            super(serviceJobManager, jobId, jobIntent);
        }

        @Override
        protected String getPath() {
            int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

            // A menu id of 7 gives "menu/7/message". A missing extra gives "menu/-1/message".
            return "menu/" + menuId + "/message";
        }

        @Override
        protected TypeReference<MessageApiResponses.MessageGetResponse> getTypeReference() {
            return new TypeReference<MessageApiResponses.MessageGetResponse>() {
            };
        }

        @Override
        protected Message getLastModifiedItemForMenu(int menuId) {
            // ItemsGetJob.getOptions uses this to build modified_since when the intent has no
            // before id.
            return MessageOld.getLastModifiedItemForMenu(menuId, getStorage());
        }

        @Override
        protected ItemProcessor<MessageApiResponses.MessageJson> getProcessor() {
            // The processor is typed for MessageJson, matching the JsonType that ItemsGetJob
            // passes to processItems.
            return DataProcessorHolder.getInstance().get(MessageProcessor.class);
        }
    }

    /**
     * Sends the PUT built by ItemMarkAsReadJob and stores the returned flags through
     * MessageProcessor.
     */
    public static class MarkMessageAsReadJob extends ItemMarkAsReadJob<Message> {

        public MarkMessageAsReadJob(ServiceJob.ServiceJobManager serviceJobManager, int jobId, Intent jobIntent) {
            super(serviceJobManager, jobId, jobIntent);
        }

        @Override
        protected Message getItem(Integer objectID) {
            return MessageOld.getItemForId(objectID, getStorage());
        }

        @Override
        protected ItemProcessor<?> getProcessor() {
            return DataProcessorHolder.getInstance().get(MessageProcessor.class);
        }
    }


}
