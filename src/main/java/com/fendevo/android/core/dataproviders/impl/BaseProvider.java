package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.db.AsyncFetch;

import java.util.ArrayList;
import java.util.List;

/**
 * The BaseProvider is a partial implenetation of the Provider interface and should be used as generic base class for all provider implemenations.
 */
public abstract class BaseProvider implements DataProvider, AsyncFetch.FinishedListener {

    /**
     * Listeners are notified in the order they were added; adding the same listener twice makes it
     * called twice, and remove drops only one of the copies.
     */
    private List<Listener> mListeners = new ArrayList<>();
    /**
     * Fetch tasks that have started but not finished; a task is added before it executes and
     * removed in onFinished, so stop can cancel the rest.
     */
    private List<AsyncFetch<?>> mFetchTask = new ArrayList<>();
    private Context mContext = null;

    @Override
    public void start(Context context) {
        // Only the application context is kept, so a provider that outlives an Activity does not
        // keep that Activity referenced.
        mContext = context.getApplicationContext();
    }

    @Override
    public boolean isStarted() {
        // The started state depends only on the context: start sets it and stop clears it.
        return mContext != null;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void stop() {
        mListeners.clear();
        // Walking from the end keeps the remaining indices valid even if a task leaves the list
        // during the loop.
        for (int i = mFetchTask.size() - 1; i >= 0; i--) {
            AsyncFetch task = mFetchTask.get(i);
            task.cancel(true);
        }
        mFetchTask.clear();
        mContext = null;
    }

    @Override
    public void addUpdateListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeUpdateListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Update all registered listeners that a new update occurred.
     */
    protected void updateListeners() {
        // The list is copied first, so a listener added during notification is not called in this
        // round.
        List<Listener> listeners = new ArrayList<>(mListeners);
        for (Listener listener : listeners) {
            listener.onUpdate(this);
        }
    }

    /**
     * Notify all listeners that an error has occurred.
     */
    protected void updateListeners(IncrowdException error) {
        List<Listener> listeners = new ArrayList<>(mListeners);
        for (Listener listener : listeners) {
            listener.onError(this, error);
        }
    }

    /**
     * Get the storage instance for the current application.
     */
    protected CDICStorage getStorage() {
        return LibraryApp.getCurrent().getStorage();
    }

    /**
     * Helper method to start an async database fetch request.
     */
    protected <ItemType extends ManagedObject> void startAsyncFetch(FetchRequest<ItemType> request, final Callback<List<ItemType>> callback) {
        AsyncFetch<ItemType> task = new AsyncFetch<>(request, callback);
        startAsyncFetchTask(task);
    }

    /**
     * Helper method to start an async database fetch task.
     */
    protected void startAsyncFetchTask(AsyncFetch<?> asyncFetchTask) {
        // The finished listener is set before execute so that every task can remove itself from
        // mFetchTask.
        asyncFetchTask.setFinishedListener(this);
        mFetchTask.add(asyncFetchTask);
        asyncFetchTask.execute();
    }

    @Override
    public void onFinished(AsyncFetch asyncFetchTask) {
        // A task that is not in the list, for example one already cleared by stop, leaves the list
        // unchanged.
        mFetchTask.remove(asyncFetchTask);
    }
}
