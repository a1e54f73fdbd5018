/*
 * Shared provider for feed items such as events and messages, parameterised by item type. start
 * registers one receiver for three item job callback actions, and stop unregisters it before the
 * base cleanup. A successful callback notifies listeners only when its TYPE extra matches
 * getItemType(), while any error notifies them whatever its type. Server work goes to
 * APIServiceHelper with getItemType() as the type argument and returns the helper's string result.
 * Local reads run as ItemAsyncFetch tasks, which also load each item's attachments on the
 * background thread.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ItemApiResponses;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.db.AsyncFetch;
import com.fendevo.android.core.model.Item;

import java.util.List;

/**
 * Default implementation of the {@link ItemProvider} interface.
 */
public abstract class ItemProviderImpl<ItemType extends Item, JsonType extends ItemApiResponses.ItemJson>
        extends BaseProvider implements ItemProvider<ItemType> {

    /**
     * Serves all three registered actions, and only forwards to listeners; it does not read or
     * reload any data itself.
     */
    CallbackReceiver mItemJobCallback = new CallbackReceiver() {
        @Override
        public void onSuccess(Intent intent) {
            String type = intent.getStringExtra("incrowd.defines.TYPE");
            // TextUtils.equals treats a null and a non-null value as unequal, so a broadcast
            // without the TYPE extra never matches a non-null item type.
            if (TextUtils.equals(getItemType(), type)) {
                updateListeners();
            }
        }

        @Override
        public void onError(Intent intent, IncrowdException exception) {
            // Errors are not filtered by type, so a failing job for another item type also reaches
            // this provider's listeners.
            updateListeners(exception);
        }
    };

    @Override
    public void start(Context context) {
        super.start(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("api.ItemsGetJob.ITEMS_GET_JOB_CALLBACK");
        filter.addAction("api.ItemFlagsSyncJob.JOB_CALLBACK");
        filter.addAction("api.ItemGetFeedbackCountJob.JOB_CALLBACK");
        mItemJobCallback.register(context, filter);
    }

    @Override
    public void stop() {
        // Runs before super.stop because that call sets the context to null, after which
        // getContext() returns null.
        mItemJobCallback.unregister(getContext());
        super.stop();
    }

    @Override
    public String loadNewItemsForMenu(Integer menuId) {
        // Without a context there is nothing to pass to the service helper, so the method returns
        // null instead of a request result.
        if (!isStarted()) {
            return null;
        }
        return APIServiceHelper.getItemsForMenu(getContext(), menuId, getItemType());
    }

    @Override
    public String syncItemFlagsForMenu(Integer menuId) {
        if (!isStarted()) {
            return null;
        }
        return APIServiceHelper.updateReadListForMenu(getContext(), menuId, getItemType());
    }

    @Override
    public String markItemAsOpened(Integer menuId, Integer itemId) {
        return APIServiceHelper.updateItemFlags(getContext(), menuId, itemId, true, true, getItemType());
    }

    @Override
    public String markItemAsRead(Integer menuId, Integer itemId, boolean isRead) {
        return APIServiceHelper.updateItemFlags(getContext(), menuId, itemId, false, isRead, getItemType());
    }

    @Override
    public String loadFeedbackCount(Integer objectId) {
        return APIServiceHelper.retrieveFeedbackCount(getContext(), objectId, getItemType());
    }

    /**
     * Get a list of items for a given request.
     *
     * @param request  the request defining which items to fetch.
     * @param callback the callback to return the data to.
     */
    public void getItems(FetchRequest<ItemType> request, final Callback<List<ItemType>> callback) {
        // Uses ItemAsyncFetch rather than the base startAsyncFetch, so attachments are set on each
        // item before the callback sees the list.
        ItemAsyncFetch<ItemType> task = new ItemAsyncFetch<>(request, callback, getStorage());
        startAsyncFetchTask(task);
    }

    protected void getItem(FetchRequest<ItemType> request, final Callback<ItemType> callback) {
        // Wraps the list fetch and passes on only its first element, so a request that matches
        // several items yields just the first one; errors pass through unchanged.
        getItems(request, new Callback<List<ItemType>>() {
            @Override
            public void onSuccess(List<ItemType> itemList) {
                callback.onSuccess(CollectionUtils.first(itemList));
            }

            @Override
            public void onError(IncrowdException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * The function to get the type argument for intent communication between this class and services.
     */
    protected abstract String getItemType();

    /**
     * An extension of {@link com.fendevo.android.core.dataproviders.db.AsyncFetch} to automatically resolve
     * child elements of an {@link Item}. E.g. attachments.
     */
    protected static class ItemAsyncFetch<ItemType2 extends Item> extends AsyncFetch<ItemType2> {

        private final CDICStorage mStorage;

        /**
         * Creates a new instance.
         *
         * @param request  the description of the object to fetch
         * @param callback the call to return the data to.
         */
        public ItemAsyncFetch(@NonNull FetchRequest<ItemType2> request, @NonNull Callback<List<ItemType2>> callback, CDICStorage storage) {
            super(request, callback);
            mStorage = storage;
        }

        @Override
        protected List<ItemType2> doInBackground(Void... params) {
            // super.doInBackground runs the fetch request, and the attachment lookups then run in
            // the same background call with one storage query per item, so a list of 20 items
            // costs 20 extra queries.
            List<ItemType2> result = super.doInBackground(params);

            // A null result from the fetch is returned as is, without any attachment lookups.
            if (result != null) {
                int count = result.size();
                for (int i = 0; i < count; i++) {
                    ItemType2 item = result.get(i);
                    item.setAttachments(Attachment.getAttachmentsForItemId(mStorage, item.getObjectId()));
                }
            }
            return result;
        }
    }
}
