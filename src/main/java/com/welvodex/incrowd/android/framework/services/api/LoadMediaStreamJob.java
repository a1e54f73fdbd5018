/*
 * Loads a page of a menu's media stream, stores the returned items and attachments, and keeps gap
 * records that mark ranges not yet loaded. The menu id and the optional since, before and limit
 * extras on the job intent shape the request URL, and after the response they decide which
 * bookkeeping runs. A page flagged more-available creates a gap at its final item, and a load with
 * a before id removes the gap stored for that id. A load with only a since id stamps the menu's
 * last-updated date through MenuProvider.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.MediaAttachment;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.database.model.MediaItemGap;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * implementation of the {@code JsonApiJob2} to load media items from the stream
 *
 */

public class LoadMediaStreamJob extends JsonApiJob2<JsonApiResponses.MediaCollectionApiResponse> {

    /**
     * Equals the -1 sentinel that getOptions treats as "no limit", so passing it leaves the limit
     * parameter out.
     */
    public static final int LOAD_LIMIT_DEFAULT = -1;

    public static final String EXTRA_SINCE_ID = "EXTRA_SINCE_ID";

    public static final String EXTRA_BEFORE_ID = "EXTRA_BEFORE_ID";

    public static final String EXTRA_ITEM_LIMIT = "EXTRA_ITEM_LIMIT";

    /** broadcast that the media items were loaded */
    public static final String MEDIAJOB_LOAD_CALLBACK = "framework.services.api.MEDIA_JOB_LOAD_CALLBACK";

    public LoadMediaStreamJob(APIService apiService, int startRequestId, Intent jobIntent)
    {
        super(apiService, startRequestId, jobIntent);
    }

    @Override
    protected String getPath()
    {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        return "menu/" + menuId + "/mediastream";
    }

    @Override
    protected String getOptions()
    {
        Intent jobIntent = getJobIntent();
        // Each extra defaults to -1, which means "not set" and leaves that parameter out.
        int sinceID = jobIntent.getIntExtra(EXTRA_SINCE_ID, -1);
        int beforeID = jobIntent.getIntExtra(EXTRA_BEFORE_ID, -1);
        int itemLimit = jobIntent.getIntExtra(EXTRA_ITEM_LIMIT, -1);

        List<String> options = new ArrayList<String>();

        if ( -1 != sinceID )
            options.add("since="+sinceID);
        if ( -1 != beforeID )
            options.add("before="+beforeID);
        if ( -1 != itemLimit )
            options.add("limit="+itemLimit);

        // Joins only the values that are set; for example, since=10 and limit=20 with no before
        // give "since=10&limit=20", and with none set the result is an empty string.
        String joined = TextUtils.join("&", options);

        return joined;
    }

    @Override
    protected TypeReference<JsonApiResponses.MediaCollectionApiResponse> getTypeReference()
    {
        return new TypeReference<JsonApiResponses.MediaCollectionApiResponse>()
        {};
    }

    @Override
    protected Intent handleResponse(@NonNull JsonApiResponses.MediaCollectionApiResponse result) {

        final CDICStorage storage = getStorage();
        Intent resultIntent = null;

        do {
            // On failure the block exits with an Error intent before any storage or gap changes.
            if (false == result.isSuccessful())
            {
                // there was an error [logged] during the request !
                resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Error);
                break;
            }

            final Session currentSession = LibraryApp.getCurrent().getCurrentSession();

            /**
             * 1) Iterate over each item
             *      a) collect its attachments
             *      b) set the owner of the object based on userid in the current session
             * 2) when done, add the attachments and items to the database
             */
            List<MediaItem> items = result.getMediaCollection();
            List<MediaAttachment> attachments = new ArrayList<MediaAttachment>();

            // Gathers every item's attachments into one list and sets each item's own-post flag by
            // comparing its user id with the session's user id.
            for ( MediaItem item : items )
            {
                attachments.addAll(item.getAttachments());

                boolean isUser = item.getUserId().intValue() == currentSession.userID.intValue();
                item.setFromCurrentUser(isUser);
            }

            /**
             * Store media items and potential attachments
             */
            storage.save(attachments);
            DLog.i(TAG, getClass().getSimpleName() + ".handleParsedResponse() saved " + attachments.size() + " attachments");
            // getMediaCollection builds a new list on each call, but that list holds the same
            // MediaItem objects as items, so the flags set in the loop are saved as well.
            storage.save(result.getMediaCollection());
            DLog.i(TAG, getClass().getSimpleName() + ".handleParsedResponse() saved " + result.getMediaCollection().size() + " items");

            /**
             * IF MORE AVAILABLE -> make a new gap from the LAST_ITEM to the previous ID's
             */
            if ( true == result.isMoreAvailable() )
            {
                DLog.i(TAG, getClass().getSimpleName() + ".handleParsedResponse() MORE-AVAILABLE!");
                // Expects the page to be non-empty whenever more-available is true; the final
                // entry of the returned list becomes the gap's anchor.
                MediaItem lastItem = items.get(items.size()-1);

                DLog.i(TAG, getClass().getSimpleName() + ".handleParsedResponse() last item:" + lastItem.getItemId() + " menuId:" + lastItem.getMenuId());

                // The new gap is keyed by the anchor item's menu id and item id, and it is saved
                // before the before-id lookup below runs.
                MediaItemGap gap = new MediaItemGap(lastItem.getMenuId(), lastItem.getItemId());
                storage.save(gap);
            }

            /** check for parameters which could be our filled gap */
            int sinceID = getJobIntent().getIntExtra(LoadMediaStreamJob.EXTRA_SINCE_ID, -1);
            int beforeID = getJobIntent().getIntExtra(LoadMediaStreamJob.EXTRA_BEFORE_ID, -1);
            final int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

            /**
             * IF BEFOREID SET -> delete old gap's (maybe filled?)
             *
             */
            if ( -1 != beforeID )
            {
                DLog.i(TAG, getClass().getSimpleName() + ".handleParsedResponse() searching gap id:"+beforeID + " menu:" + menuId);

                MediaItemGap gap = MediaItemGap.getSingleGapForIds(storage, menuId,beforeID);
                if ( null != gap )
                {
                    DLog.i(TAG, getClass().getSimpleName() + ".handleParsedResponse() deleting gap:" + gap);
                    storage.delete(gap);
                }
            }

            // Only a load with a since id and no before id updates the menu's last-updated date;
            // this runs asynchronously through the callback, onError ignores failures, and the Ok
            // intent is returned without waiting for it.
            if ( -1 != sinceID && -1 == beforeID )
            {
                DataProviderHolder.getInstance().get(MenuProvider.class).getMenu(menuId, new Callback<Menu>() {
                    @Override
                    public void onSuccess(Menu menu) {
                        if ( menu != null)
                        {
                            menu.newLastUpdatedDate();

                            // update the menu with the new information
                            DataProviderHolder.getInstance().get(MenuProvider.class).updateMenu(menu);
                        }
                    }

                    @Override
                    public void onError(IncrowdException e) {

                    }
                });
            }

            resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
        } while (false);

        return resultIntent;
    }
}
