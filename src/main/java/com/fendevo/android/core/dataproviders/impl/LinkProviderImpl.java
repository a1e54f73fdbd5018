/*
 * Provides menu links. start registers a receiver for the link job callback action, so any success
 * or error from that job notifies listeners, and stop unregisters it before the base cleanup
 * clears the context. loadLinksForMenu asks the API service helper to fetch links from the server.
 * The getters read stored links asynchronously, and single-link lookups keep only the first row of
 * a list fetch.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.model.Link;

import java.util.List;

public class LinkProviderImpl extends BaseProvider implements LinkProvider {

    CallbackReceiver mLinkJobCallback = new CallbackReceiver() {
        @Override
        public void onSuccess(Intent intent) {
            // No TYPE check is made here, so every success broadcast on this action notifies
            // listeners.
            updateListeners();
        }

        @Override
        public void onError(Intent intent, IncrowdException exception) {
            updateListeners(exception);
        }
    };

    @Override
    public void start(Context context) {
        super.start(context);
        IntentFilter filter = new IntentFilter("api.LinkGetJob.LINK_GET_JOB_CALLBACK");
        mLinkJobCallback.register(context, filter);
    }

    @Override
    public void stop() {
        // Must run before super.stop, which sets the context to null.
        mLinkJobCallback.unregister(getContext());
        super.stop();
    }

    @Override
    public String loadLinksForMenu(Integer menuId) {
        // Without a context it returns null; otherwise it returns the helper's string result.
        if (!isStarted()) {
            return null;
        }
        return APIServiceHelper.getLinksForMenu(getContext(), menuId);
    }

    @Override
    public void getLinksForMenu(Integer menuObjectId, Callback<List<Link>> callback) {
        startAsyncFetch(LinkFetchRequests.getLinksForMenu(getStorage(), menuObjectId), callback);
    }

    @Override
    public void getLink(Integer eventObjectId, Callback<Link> callback) {
        getLink(LinkFetchRequests.getLinkForId(eventObjectId, getStorage()), callback);
    }

    @Override
    public void getSingleItemMenu(Integer menuObjectId, Callback<Link> callback) {
        getLink(LinkFetchRequests.getSingleItemMenu(menuObjectId, getStorage()), callback);
    }

    protected void getLink(FetchRequest<Link> request, final Callback<Link> callback) {
        // Uses the plain base fetch, so no attachments are loaded for links.
        startAsyncFetch(request, new Callback<List<Link>>() {
            @Override
            public void onSuccess(List<Link> itemList) {
                callback.onSuccess(CollectionUtils.first(itemList));
            }

            @Override
            public void onError(IncrowdException exception) {
                callback.onError(exception);
            }
        });
    }
}
