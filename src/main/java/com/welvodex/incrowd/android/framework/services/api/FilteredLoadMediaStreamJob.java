/*
 * Fetches a menu's media stream narrowed by a text filter and hands the items back to the caller
 * in the result intent. This override writes nothing to storage. getOptions adds the encoded
 * filter as an h parameter to the inherited query options. handleResponse flags the items posted
 * by the current session's user, marks a gap after the last item when the server reports more, and
 * returns the items and the more-available flag as extras.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class FilteredLoadMediaStreamJob extends LoadMediaStreamJob {

    public static final String EXTRA_FILTER = "EXTRA_FILTER";
    public static final String MEDIAJOB_FILTER_CALLBACK = "framework.services.api.MEDIAJOB_FILTER_CALLBACK";

    public static final String RESULT_ITEMS = "RESULT_ITEMS";
    public static final String RESULT_MORE_AVAILABLE = "RESULT_MORE_AVAILABLE";

    /**
     * Constructs a new APIJob with the given manager, jobId and intent.
     *
     * @param manager  the ServiceJobManager controlling this job
     * @param startId  the startId of the service intent
     * @param jobIntent the intent to execute
     */
    public FilteredLoadMediaStreamJob(APIService manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    @Override
    protected String getPath() {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        return "menu/"+menuId+"/mediastream";
    }

    @Override
    protected String getOptions() {
        String options = super.getOptions();
        String filter = getJobIntent().getStringExtra(EXTRA_FILTER);
        // A missing or empty filter leaves the inherited options unchanged.
        if(false == TextUtils.isEmpty(filter)) {
            // Encoding stops the filter text from breaking the query. For example, "a b&c" becomes
            // a%20b%26c.
            filter = Uri.encode(filter);
            // Picks the separator. With no inherited options the result is h=term; otherwise "x=1"
            // becomes x=1&h=term.
            if(true == TextUtils.isEmpty(options)) {
                options = "h="+filter;
            } else {
                options +="&h="+filter;
            }
        }

        return options;
    }

    @Override
    protected TypeReference<JsonApiResponses.MediaCollectionApiResponse> getTypeReference() {
        return new TypeReference<JsonApiResponses.MediaCollectionApiResponse>(){};
    }

    @Override
    protected Intent handleResponse(@NonNull JsonApiResponses.MediaCollectionApiResponse response) {
        Intent resultIntent;
        if(true == response.isSuccessful()) {
            Session currentSession = LibraryApp.getCurrent().getCurrentSession();

            List<MediaItem> items = response.getMediaCollection();
            for(MediaItem mediaItem : items) {
                // Compares with intValue because == on two Integer objects would compare
                // references, not values.
                mediaItem.setFromCurrentUser( (mediaItem.getUserId().intValue()==currentSession.userID.intValue()) );
            }

            // if there's more available, we'll add the gap to the last received item.
            if(true == response.isMoreAvailable()) {
                DLog.i(TAG,getClass().getSimpleName()+".handleParsedResponse() MORE-AVAILABLE!");
                // The marker goes on the last item in response order. For example, with 20 items
                // and more available, index 19 is flagged.
                MediaItem lastItem = items.get(items.size()-1);
                lastItem.setGapAfterItem(true);
            }

            resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
            // The items go back to the caller as an extra instead of being stored, together with
            // the more-available flag.
            resultIntent.putExtra(RESULT_ITEMS, response.getMediaCollection());
            resultIntent.putExtra(RESULT_MORE_AVAILABLE, response.isMoreAvailable());

            if(true == response.isMoreAvailable()) {
                DLog.i(TAG,getClass().getSimpleName()+".handleParsedResponse() MORE-AVAILABLE!");
            }
        } else {
            // TODO: handle whatever nice errors the server has returned.
            resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Error);
        }

        return resultIntent;
    }
}
