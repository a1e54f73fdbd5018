/*
 * Groups the jobs that work on an item's feedback. FeedbackJob fixes the JSON type and the
 * "feedback" object key and builds the item/<id>/feedback path. ToggleFeedbackLikeJob sends a PUT
 * to feedback/<id>/vote instead. SendFeedbackReplyJob POSTs a body with a "content" field.
 * LoadFeedbackJob reconciles the received collection with the stored Feedback rows. Each getPath
 * returns null when its id extra is missing.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.os.Bundle;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.database.model.Feedback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackJobs {

    public static final String FEEDBACKJOBS_EXTRA_REPLY = "com.welvodex.incrowd.android.framework.services.api.FEEDBACKJOBS_EXTRA_REPLY";
    public static final String FEEDBACKJOBS_EXTRA_FEEDBACKID = "com.welvodex.incrowd.android.framework.services.api.FEEDBACKJOBS_EXTRA_REPLY";

    public static final String FEEDBACK_RETRIEVE_FEEDBACK_CALLBACK = "incrowd.android.services.api.FEEDBACK_RETRIEVE_FEEDBACK_CALLBACK";

    public static final String FEEDBACK_TOGGLE_LIKE_CALLBACK = "incrowd.android.services.api.FEEDBACK_TOGGLE_LIKE_CALLBACK";

    public static final String FEEDBACK_SEND_REPLY_CALLBACK = "incrowd.android.services.api.FEEDBACK_SEND_REPLY_CALLBACK";



    private static class FeedbackJob extends JsonApiJob<JsonObjects.JsonFeedback> {

        public FeedbackJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
            super(manager, startId, jobIntent);
        }

        @Override
        protected String getPath(Intent intent) {
            int itemId = intent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
            // -1 is the default for a missing extra, and any id of 0 or more builds a path. For
            // example, 42 gives item/42/feedback.
            if(-1 < itemId) {
                return "item/" + itemId + "/feedback";
            }
            return null;
        }

        @Override
        protected TypeReference<JsonObjects.JsonFeedback> getTypeReference() {
            return new TypeReference<JsonObjects.JsonFeedback>() {};
        }

        @Override
        protected String getObjectKey() {
            return "feedback";
        }
    }

    public static class ToggleFeedbackLikeJob extends FeedbackJob {

        public ToggleFeedbackLikeJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
            super(manager, startId, jobIntent);
        }

        @Override
        protected String getMethod() {
            return "PUT";
        }

        @Override
        protected String getPath(Intent intent) {
            // The vote id is read as an int from the FEEDBACKJOBS_EXTRA_REPLY key, so callers put
            // the feedback id under that key for this job.
            final int feedbackId = intent.getIntExtra(FEEDBACKJOBS_EXTRA_REPLY, -1);
            if(-1 != feedbackId) {
                return "feedback/" + feedbackId + "/vote";
            }
            return null;
        }

    }

    public static class SendFeedbackReplyJob extends FeedbackJob {

        public SendFeedbackReplyJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
            super(manager, startId, jobIntent);
        }

        @Override
        protected String getMethod() {
            return "POST";
        }

        @Override
        protected Map<String, ?> getBody() {

            // The reply text is read as a String under FEEDBACKJOBS_EXTRA_REPLY. The request path
            // still comes from the item id through FeedbackJob.
            Bundle param = getJobIntent().getExtras();

            Map<String, Object> keyValueParams = new HashMap<>();
            keyValueParams.put("content", param.getString(FEEDBACKJOBS_EXTRA_REPLY));

            return keyValueParams;
        }
    }

    public static class LoadFeedbackJob extends FeedbackJob {

        public LoadFeedbackJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
            super(manager, startId, jobIntent);
        }

        @Override
        protected APIJob.ApiJobResult handleCollection(List<JsonObjects.JsonFeedback> objList) {

            // This is a mark/sweep algo, first get a list of all the data currently in the DB for a particular
            // item.
            int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
            // Mark phase: start with every stored feedback row for the item. Any row still in this
            // list after the loop was not in the response.
            List<Feedback> obsoleteFeedback = Feedback.getFeedbackForItemWithID(itemId, getAPIService().getStorage());


            for(JsonObjects.JsonFeedback jsonObj : objList) {
                // Looking up the row by server id reuses an existing row, which keeps its local
                // identity. A new entity is created only when no row has that id.
                Feedback feedback = Feedback.getFeedbackWithId(jsonObj.id, getAPIService().getStorage());
                if(null == feedback ) {
                    feedback = getAPIService().getStorage().getEntityInstance(Feedback.class);
                }

                feedback.objectId = jsonObj.id;

                feedback.userId = jsonObj.user_id;
                feedback.itemId = jsonObj.item_id;
                feedback.whitelabelId = jsonObj.whitelabel_id;
                feedback.username = jsonObj.userInfo.username;
                feedback.alias = jsonObj.userInfo.alias;

                feedback.date = jsonObj.date;
                feedback.createdDate = jsonObj.created;
                feedback.modifiedDate = jsonObj.modified;
                feedback.likeCount = jsonObj.like_count;
                feedback.didVote = jsonObj.did_vote;

                feedback.content = jsonObj.content;

                DLog.d("Parsing",getClass().getSimpleName()+".handleCollection() saving feedback:"+feedback);
                getAPIService().getStorage().save(feedback);
                // Marks the row as kept. remove matches with Feedback's equals, so the fetched
                // instance must compare equal to the one in the sweep list.
                obsoleteFeedback.remove(feedback);
            }

            // Sweep phase: rows the server no longer returns are deleted. For example, stored ids
            // 1,2,3 and a response with 2,3 deletes row 1.
            for(Feedback removeMe : obsoleteFeedback) {
                getAPIService().getStorage().delete(removeMe);
            }

            // Returns Ok for an empty collection too; in that case every stored row for the item
            // was deleted above.
            return APIJob.ApiJobResult.Ok;
        }

        @Override
        protected TypeReference<JsonObjects.JsonFeedback> getTypeReference() {
            return new TypeReference<JsonObjects.JsonFeedback>() {};
        }
    }
}
