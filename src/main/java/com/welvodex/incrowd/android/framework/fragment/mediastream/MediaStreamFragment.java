/*
 * Shows the media items stored for the current menu and asks the API helper to bring in more from
 * the server. A loader reads every stored item for the menu and passes the list to
 * onMediaItemsLoadFinished. Alongside it, a background task fetches at most one stored item for
 * the same menu. If that lookup finds nothing, it calls loadStream; otherwise it asks for items
 * newer than the item found. onPause cancels an unfinished lookup and flags it so that onResume
 * starts it again, and the base class's like, delete, load-more and gap requests map onto matching
 * API helper calls.
 */
package com.welvodex.incrowd.android.framework.fragment.mediastream;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;

import java.util.List;

public class MediaStreamFragment extends MediaStreamBaseFragment {

    /**
     * The layout id doubles as the loader id, which only has to be unique among the loaders of
     * this fragment's LoaderManager.
     */
    private static final int LOADER_ID = R.layout.fragment_media_stream;

    /**
     * The async task used for fetching items in the DB to see what the top item is,
     * since we can't actually do it on the main thread.
     */
    private AsyncTask<Void, Void, MediaItem> mAsyncDBFetcher = null;

    /**
     * Set when onPause cancels the lookup before it finished, so that onResume starts it again.
     */
    private boolean mLookupCancelled = false;

    /**
     * These callbacks build a fetch with no item limit, unlike the one-item lookup, so the whole
     * stored stream for the menu reaches the base class; reset has nothing to release.
     */
    private LoaderManager.LoaderCallbacks<List<MediaItem>> mMediaItemsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<MediaItem>>() {
        @Override
        public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
            FetchRequest<MediaItem> req = MediaItem.getItemsForMenuIdFetchRequest(getStorage(), getMenu().getObjectId());
            return new MediaItem.MediaItemLoader(getActivity(), req);
        }

        @Override
        public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> feedback) {
            onMediaItemsLoadFinished(feedback);
        }

        @Override
        public void onLoaderReset(Loader<List<MediaItem>> loader) {}
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already has this id, so recreating the activity does not
        // re-query storage, while the top-item lookup is started on every call.
        getLoaderManager().initLoader(LOADER_ID, null, mMediaItemsLoaderCallbacks);
        startTopItemLookup();
    }

    private void startTopItemLookup() {
        // The task body runs on a worker thread, so storage is read off the main thread, and
        // onPostExecute runs back on the main thread.
        mAsyncDBFetcher = new AsyncTask<Void, Void, MediaItem>() {
            @Override
            protected MediaItem doInBackground(Void... params) {
                CDICStorage storage = LibraryApp.getCurrent().getStorage();

                // The final argument limits the fetch to one item, and a null result from first()
                // leads onPostExecute to a full loadStream instead of a refresh.
                FetchRequest<MediaItem> request = MediaItem.getItemsForMenuIdFetchRequest(storage, getMenu().getObjectId(), 1);
                List<MediaItem> items = request.fetch();

                return CollectionUtils.first(items);
            }

            @Override
            protected void onPostExecute(MediaItem topItem) {
                // The field is cleared only after a lookup completes, so onPause then finds
                // nothing to cancel and does not set the restart flag.
                if (!isCancelled()) {
                    if (topItem == null) {
                        loadStream();
                    } else {
                        onRefreshStream(topItem);
                    }
                    mAsyncDBFetcher = null;
                }
            }
        };
        //noinspection unchecked
        mAsyncDBFetcher.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_stream, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A lookup cancelled here before it finished is started again in onResume.
        if (mAsyncDBFetcher != null) {
            // cancel(true) may interrupt the worker thread, and the cleared field and the flag are
            // what onResume acts on.
            mAsyncDBFetcher.cancel(true);
            mAsyncDBFetcher = null;
            mLookupCancelled = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the lookup is restarted here; the LoaderManager keeps the loader running through
        // pause and resume.
        if (mLookupCancelled) {
            mLookupCancelled = false;
            startTopItemLookup();
        }
    }

    protected CDICStorage getStorage() {
        return LibraryApp.getCurrent().getStorage();
    }

    @Override
    protected void onLoadStream() {
        APIServiceHelper.loadMediaItems(getActivity(), getMenu());
    }

    @Override
    protected void onRefreshStream(MediaItem topItem) {
        APIServiceHelper.loadNewerMediaItems(getActivity(), getMenu(), topItem);
    }

    @Override
    protected void onLoadMoreFromStream(MediaItem lastItem) {
        APIServiceHelper.loadOlderMediaItems(getActivity(), getMenu(), lastItem);
    }

    @Override
    protected void onLoadGapInStream(MediaItem since, MediaItem before) {
        APIServiceHelper.loadMediaItemsInGap(getActivity(), getMenu(), since, before);
    }

    @Override
    protected void reloadLocalData() {
        // restartLoader drops the current loader and runs the query again, so
        // onMediaItemsLoadFinished receives the items now in storage.
        getLoaderManager().restartLoader(LOADER_ID, null, mMediaItemsLoaderCallbacks);
    }

    @Override
    protected void onLikeMediaItem(MediaItem item) {
        // The like is toggled in storage before the request is sent, so the local state changes
        // without waiting for the server.
        item.toggleLikeLocally(getStorage());
        APIServiceHelper.toggleLikeMediaItem(getActivity(), item);
    }

    @Override
    protected void onDeleteMediaItem(MediaItem item) {
        APIServiceHelper.deleteMediaItem(getActivity(), item);
    }
}
