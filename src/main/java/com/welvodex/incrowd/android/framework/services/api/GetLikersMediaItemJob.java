/*
 * Fetches the users who liked one media-stream item of a menu and hands them back in the result
 * intent, without touching local storage. getPath builds menu/{menuId}/mediastream/{itemId}/likes
 * from two intent extras. handleResponse copies the parsed user collection into the Ok result
 * under RESULT_LIKERS.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;

public class GetLikersMediaItemJob extends JsonApiJob2<JsonApiResponses.LikersCollectionApiResponse> {
    public static final String MEDIAJOB_LIKERS_CALLBACK = "framework.services.api.MEDIAJOB_GET_LIKERS_CALLBACK";

    public static final String RESULT_LIKERS = "RESULT_LIKERS";

    public GetLikersMediaItemJob(APIService manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    @Override
    protected String getPath() {
        // Either missing extra becomes -1 in the path; for example, menu 3 with no item id gives
        // menu/3/mediastream/-1/likes.
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);

        return "menu/" + menuId + "/mediastream/" + itemId + "/likes";
    }

    @Override
    protected TypeReference<JsonApiResponses.LikersCollectionApiResponse> getTypeReference() {
        return new TypeReference<JsonApiResponses.LikersCollectionApiResponse>() {};
    }

    @Override
    protected Intent handleResponse(@NonNull JsonApiResponses.LikersCollectionApiResponse response) {
        Intent result = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
        result.putExtra(RESULT_LIKERS, response.getUserCollection());
        return result;
    }
}
