package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.fasterxml.jackson.core.type.TypeReference;

public class DeleteMediaItemJob extends JsonApiJob2<JsonObjects.ApiBaseResponse> {

    public static final String MEDIAJOB_DELETE_CALLBACK = "framework.services.api.MEDIAJOB_DELETE_CALLBACK";

    /**
     * Constructs a new APIJob with the given manager, jobId and intent.
     *
     * @param manager  the ServiceJobManager controlling this job
     * @param startId  the startId of the service intent
     * @param jobIntent the intent to execute
     */
    public DeleteMediaItemJob(APIService manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    @Override
    protected String getPath() {
        // A missing extra falls back to -1, which gives a path such as "menu/-1/mediastream/5".
        // The request is still sent.
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
        return "menu/"+menuId+"/mediastream/"+itemId;
    }

    /**
     * @return HttpMethod.DELETE
     */
    @Override
    protected HttpRequest.HttpMethod getHttpMethod() {
        return HttpRequest.HttpMethod.DELETE;
    }

    @Override
    protected TypeReference<JsonObjects.ApiBaseResponse> getTypeReference() {
        return new TypeReference<JsonObjects.ApiBaseResponse>() {};
    }

    /**
     * The local copy is removed only after the server reports success. On failure the stored item
     * and its attachments stay.
     */
    @Override
    protected Intent handleResponse(@NonNull JsonObjects.ApiBaseResponse response) {
        Intent resultIntent;

        final CDICStorage storage = getStorage();
        if(true == response.isSuccessful()) {

            // The ids are read from the same intent as in getPath, so the local row removed is the
            // one the request targeted.
            int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
            int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
            MediaItem mediaItem = MediaItem.getSingleItemForIds(storage,menuId,itemId);
            // The item may already be gone locally. In that case only the Ok result is returned.
            if( null != mediaItem) {
                // first delete any attachements...
                storage.delete(mediaItem.getAttachments());
                // then the item itself..
                storage.delete(mediaItem);
            }

            resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
        } else {
            // TODO: handle whatever nice errors the server has returned.
            resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Error);
        }

        return resultIntent;
    }
}
