/*
 * Fetches the like state for selected media items of one menu and writes it into local storage.
 * The path is built from the menu id extra, getOptions adds the item ids from EXTRA_ITEM_IDS as a
 * q parameter, and the JSON reply is read into a LikeCollectionApiResponse. handleResponse then
 * updates and saves the matching stored MediaItems. It returns a result intent that carries the
 * like map under RESULT_LIKES when the call succeeded, or an Error result otherwise.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncLikesMediaStreamJob extends JsonApiJob2<JsonApiResponses.LikeCollectionApiResponse> {
    public final static String MEDIAJOB_SYNC_LIKES_CALLBACK = "framework.services.api.MEDIAJOB_SYNC_LIKES_CALLBACK";
    public static final String RESULT_LIKES = "RESULT_LIKES";
    public static final String EXTRA_ITEM_IDS = "EXTRA_ITEM_IDS";

    public SyncLikesMediaStreamJob(APIService apiService, int jobId, Intent jobIntent) {
        super(apiService, jobId, jobIntent);
    }

    @Override
    protected String getPath() {
        // Without the menu extra the id falls back to -1, giving "menu/-1/mediastream/likes".
        final int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        return "menu/" + menuId + "/mediastream/likes";
    }

    @Override
    protected String getOptions() {
        String options = super.getOptions();
        final List<Integer> itemIds = getJobIntent().getIntegerArrayListExtra(EXTRA_ITEM_IDS);
        // The q parameter is joined with "&" only when the base class already produced options.
        // For ids [12, 7] this yields "q=12,7", or "page=2&q=12,7" if the base returned "page=2".
        if (true == TextUtils.isEmpty(options)) {
            options = "q=" + TextUtils.join(",", itemIds);
        } else {
            options += "&q=" + TextUtils.join(",", itemIds);
        }
        return options;
    }

    @Override
    protected TypeReference<JsonApiResponses.LikeCollectionApiResponse> getTypeReference() {
        return new TypeReference<JsonApiResponses.LikeCollectionApiResponse>() {
        };
    }

    @Override
    @NonNull
    protected Intent handleResponse(@NonNull JsonApiResponses.LikeCollectionApiResponse response) {
        final CDICStorage storage = getStorage();
        final Intent result;
        if (true != response.isSuccessful()) {
            result = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Error);

        } else {
            final int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
            final HashMap<String, JsonApiResponses.MediaItemLike> likes = response.getLikeCollection();
            final List<MediaItem> itemsToBeUpdated = new ArrayList<>();
            // Keys are item ids as strings and are parsed with Integer.parseInt, so a non-numeric
            // key throws NumberFormatException. Items not found in storage for this menu are
            // skipped, but they stay in the map returned under RESULT_LIKES.
            for (String itemIdKey : likes.keySet()) {
                JsonApiResponses.MediaItemLike itemLike = likes.get(itemIdKey);
                MediaItem item = MediaItem.getSingleItemForIds(storage, menuId, Integer.parseInt(itemIdKey));
                if (item != null) {
                    item.syncLikes(itemLike.getDidLike(), itemLike.getLikeCount());
                    itemsToBeUpdated.add(item);
                }
            }
            // All updated items are saved in one call after the loop. An empty like map saves an
            // empty list.
            storage.save(itemsToBeUpdated);

            result = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
            result.putExtra(RESULT_LIKES, likes);
        }
        return result;
    }
}
