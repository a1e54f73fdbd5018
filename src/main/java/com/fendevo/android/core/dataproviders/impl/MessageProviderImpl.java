/*
 * Provides messages under the item type "message", reusing the item provider's fetches and job
 * handling. It adds paging: loadMoreItemsForMenu looks up the oldest stored message for the menu
 * and asks the API service helper for the items before that message's object id.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.MessageApiResponses;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.model.Message;

import java.util.List;

public class MessageProviderImpl extends ItemProviderImpl<Message, MessageApiResponses.MessageJson> implements MessageProvider {

    @Override
    protected String getItemType() {
        return "message";
    }

    @Override
    public void getItemsForMenu(Integer menuObjectId, Callback<List<Message>> callback) {
        getItems(MessageFetchRequests.getItemsForMenu(getStorage(), menuObjectId), callback);
    }

    @Override
    public void getItem(Integer itemObjectId, Callback<Message> callback) {
        getItem(MessageFetchRequests.getItemForId(itemObjectId, getStorage()), callback);
    }

    @Override
    public void getSingleItemMenu(Integer menuObjectId, Callback<Message> callback) {
        getItem(MessageFetchRequests.getSingleItemMenu(menuObjectId, getStorage()), callback);
    }

    @Override
    public String loadMoreItemsForMenu(Integer menuId) {
        // Dispatch a call to the API server to pull in more data.
        if (isStarted()) {
            // The lookup is asynchronous, so the server request is sent later from this callback,
            // and the method returns null rather than the helper's result.
            getBeforeItemInternal(menuId, new Callback<Message>() {
                @Override
                public void onSuccess(Message lastItem) {
                    // With no stored message there is no reference id, so no request is sent;
                    // lookup errors are dropped in the same way.
                    if (lastItem != null) {
                        APIServiceHelper.getItemsForMenu(getContext(), menuId, getItemType(), lastItem.getObjectId());
                    }
                }

                @Override
                public void onError(IncrowdException exception) {
                    // Ignore.
                }
            });
        }
        return null;
    }

    protected void getBeforeItemInternal(Integer menuObjectId, Callback<Message> callback) {
        // Uses the item provider's single-item fetch, so the callback receives only the first row
        // of the oldest-item request.
        getItem(MessageFetchRequests.getOldestItemForMenu(menuObjectId, getStorage()), callback);
    }
}
