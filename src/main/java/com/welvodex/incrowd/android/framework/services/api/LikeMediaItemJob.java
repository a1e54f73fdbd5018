/*
 * Sends a PUT to one media item's like endpoint and stores the media item that the server returns.
 * The overrides supply the request path, the HTTP method and the response type, and handleResponse
 * turns the parsed MediaItemApiResponse into an Ok or Error result intent.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * implementation of the {@code JsonApiJob2} to like or dislike an item in the stream
 *
 */

public class LikeMediaItemJob extends JsonApiJob2<JsonApiResponses.MediaItemApiResponse> {

    /** broadcast that the like status was toggled */
    public static final String MEDIAJOB_TOGGLE_LIKE_CALLBACK = "framework.services.api.MEDIAJOB_TOGGLE_LIKE_CALLBACK";

    public LikeMediaItemJob(APIService apiService, int startRequestId, Intent jobIntent)
    {
        super(apiService, startRequestId, jobIntent);
    }

    @Override
    protected String getPath()
    {
        // Both ids come from the job intent and default to -1 when missing, which gives
        // "menu/-1/mediastream/-1/like"; with menu 5 and item 42 the path is
        // "menu/5/mediastream/42/like".
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
        return "menu/" + menuId + "/mediastream/" + itemId + "/like";
    }

    @Override
    protected HttpRequest.HttpMethod getHttpMethod()
    {
        return HttpRequest.HttpMethod.PUT;
    }

    @Override
    protected TypeReference<JsonApiResponses.MediaItemApiResponse> getTypeReference()
    {
        // The anonymous subclass keeps the generic type available at runtime, so Jackson can
        // deserialize into MediaItemApiResponse.
        return new TypeReference<JsonApiResponses.MediaItemApiResponse>()
        {};
    }

    @Override
    protected Intent handleResponse(@NonNull JsonApiResponses.MediaItemApiResponse result) {

        final CDICStorage storage = getStorage();
        Intent resultIntent = null;

        // The do/while(false) acts as a block that can be left with break: a failed response exits
        // with an Error intent and skips every storage write.
        do {
            if (false == result.isSuccessful()) {
                // there was an error [logged] during the request !
                resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Error);
                break;
            }

            final Session currentSession = LibraryApp.getCurrent().getCurrentSession();
            MediaItem item = result.getMediaItem();
            // Marks the item as the current user's own when its user id equals the session's user
            // id; both Integers are unboxed here, so a null id on either side throws.
            boolean isUser = item.getUserId().intValue() == currentSession.userID.intValue();
            item.setFromCurrentUser(isUser);

            /**
             * Store media items and potential attachments
             */
            storage.save(item.getAttachments());
            // The item is saved after its attachments, in the same order LoadMediaStreamJob and
            // PostMediaJob use.
            storage.save(item);
            DLog.e(TAG, getClass().getSimpleName() + ".handleParsedResponse() saved new like status!");

            resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
        } while (false);

        return resultIntent;
    }
}
