/*
 * Shows a media stream for one menu as a list, and handles paging, refresh, like syncing and
 * full-screen images. Loading and changing the data is left to subclasses. The menu comes from the
 * fragment arguments in onCreate. Broadcast receivers are registered in onResume and removed in
 * onPause; they accept API job results only when the menu id matches, and answer them by calling
 * the subclass's reloadLocalData. onMediaItemsLoadFinished fills the adapter and is the only place
 * that clears the mBlockLoadNew and mBlockLoadMore flags, which refreshStream and loadMore set to
 * stop duplicate requests. Row clicks come back through MediaRowListener.
 */
package com.welvodex.incrowd.android.framework.fragment.mediastream;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.fragment.ContentListFragment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiResponses;
import com.fendevo.android.core.model.Menu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is itself the MediaRowListener handed to every row by createAdapter, and the
 * OnClickListener of the full-screen image, so tapping that image closes it.
 */
public abstract class MediaStreamBaseFragment extends ContentListFragment implements MediaRow.MediaRowListener,  View.OnClickListener {

    public static final String TAG = "MediaStreamBaseFragment";

    /**
     * loadMore fires when fewer than this many rows remain after the last visible one. With 1,
     * that happens only once the final row is on screen: 20 rows, first visible 15, 5 visible
     * gives 20 - 20 = 0 < 1.
     */
    private static int LOAD_MORE_THRESHOLD = 1;

    /**
     * Overlay for one picture at full size. While it is visible, back and a tap close it instead
     * of leaving the fragment.
     */
    private ImageView mFullScreenImage;
    private ProgressBar mSpinner;

    /**
     * Null until onCreate, so the receivers ignore every broadcast before then. Its object id is
     * compared against each callback's menu id.
     */
    private Menu mMenu = null;

    private BroadcastReceiver mMediaStreamUpdatedCallback = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which matches only a menu whose object id is -1.
            int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
            // Load and delete callbacks share this receiver. An Ok result marks the first load as
            // done; any other result still triggers a reload through the failure hook.
            if (mMenu != null && mMenu.getObjectId() == menuId) {
                if (APIJob.ApiJobResult.Ok == APIJob.ApiJobResult.getResultFromIntent(intent)) {
                    onMediaStreamUpdated(intent);
                }
                else {
                    onMediaStreamUpdateFailed(intent);
                }
            }
        }
    };

    /**
     * Like-toggle results are acted on only when Ok and for this menu; failed toggles are ignored
     * and cause no reload.
     */
    private BroadcastReceiver mLikeUpdatedCallback = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

            if (APIJob.ApiJobResult.Ok == APIJob.ApiJobResult.getResultFromIntent(intent) &&
                mMenu != null &&
                mMenu.getObjectId() == menuId) {
                onLikeUpdated(intent);
            }

        }

    };

    /**
     * Callback for when the synchronising of likes is complete.
     */
    private BroadcastReceiver mSyncLikesUpdatedCallback = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

            if (APIJob.ApiJobResult.Ok == APIJob.ApiJobResult.getResultFromIntent(intent) &&
                mMenu != null &&
                mMenu.getObjectId() == menuId) {

                // If the RESULT_LIKES extra is missing, nothing is reloaded even though the sync
                // succeeded.
                Serializable obj = intent.getSerializableExtra("RESULT_LIKES");

                if (obj != null) {
                    // Unchecked cast: the sender must put a HashMap keyed by String, or a
                    // ClassCastException is thrown here on the main thread.
                    HashMap<String, JsonApiResponses.MediaItemLike> likeCollection = (HashMap<String, JsonApiResponses.MediaItemLike>) obj;
                    onSyncLikeComplete(intent, likeCollection);
                }
            }
        }

    };

    /**
     * Set only by onMediaStreamUpdated. It limits loadStream to before the first successful load,
     * picks the list or the loading view when the view is rebuilt, and lets an empty result still
     * create the adapter.
     */
    private boolean mInitialLoadComplete = false;

    /**
     * Set by refreshStream and cleared in onMediaItemsLoadFinished. While true, the refresh menu
     * item is disabled and shows a spinner.
     */
    private boolean mBlockLoadNew = false;

    /**
     * Set by loadMore once a request is made, and cleared only in onMediaItemsLoadFinished. It
     * keeps the many onScroll calls near the end from sending repeated requests.
     */
    private boolean mBlockLoadMore = false;

    /**
     * Ties scrolling to two actions: loading more rows near the end, and syncing likes for the
     * visible rows once scrolling stops.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        /**
         * Threshold of 10 secs.
         */
        private static final long THRESHOLD = 10 * 1000;

        /**
         * Last visible item of ListView
         */
        private int lastVisibleItem;

        /**
         * Total list view items
         */
        private int totalItems;

        /**
         * Next update date
         */
        private Date nextUpdateDate = new Date();

        // nextUpdateDate starts at creation time, so the first stop after that syncs. Each sync
        // then pushes the next one 10 seconds ahead: a stop at 12:00:00 syncs, and a stop 4
        // seconds later is skipped.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // detect if scrolling has stopped
            if (scrollState == 0) {

                // get current date and time now
                Date now = new Date();
                // check if the current time is after the next update
                // time
                if (nextUpdateDate.before(now)) {
                    // sync the visible section
                    syncLikesVisibleSection();
                    // set next update date
                    nextUpdateDate = new Date(now.getTime() + THRESHOLD);
                }
            }

        }

        // Called on every scroll frame, not only when the end is reached. lastVisibleItem is one
        // past the last visible index, so it equals the total when the bottom row shows.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.totalItems = totalItemCount;
            this.lastVisibleItem = firstVisibleItem + visibleItemCount;

            if ((totalItems - this.lastVisibleItem) < LOAD_MORE_THRESHOLD) {
                loadMore();
            }

        }

    };


    /**
     * The arguments must carry the menu under the EXTRA_MENU key, or getMenu and getTitle later
     * work with null. Options are enabled so the compose and refresh items get inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetch the arguments
        mMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");


        setHasOptionsMenu(true);
    }

    /**
     * The layout must contain the full-screen image and its progress bar; both start hidden. If
     * data was already loaded before the view was rebuilt, the list is shown at once instead of
     * the loading view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mFullScreenImage = (ImageView) view.findViewById(R.id.fragment_arena_fullscreen);
        mFullScreenImage.setVisibility(View.GONE);
        mFullScreenImage.setOnClickListener(this);

        mSpinner = (ProgressBar) view.findViewById(R.id.fragment_arena_fullscreen_progressBar);
        mSpinner.setVisibility(View.GONE);

        getListView().setOnScrollListener(mScrollListener);

        if (true ==  mInitialLoadComplete) {
            showList(false);
        }
        else {
            showLoadingView(false);
        }

    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.media_stream_menu, menu);
    }

    /**
     * Runs again after each invalidateOptionsMenu from refreshStream and onMediaItemsLoadFinished.
     * While a refresh is pending, the refresh item is disabled and swapped for an indeterminate
     * spinner. Nothing here restores it; that relies on the menu being rebuilt once the flag
     * clears.
     */
    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {

        if (true == mBlockLoadNew) {
            MenuItem refreshItem = menu.findItem(R.id.media_stream_refresh);
            if (refreshItem != null) {
                refreshItem.setEnabled(false);

                ProgressBar progressBar = new ProgressBar(getActivity());

                progressBar.setIndeterminate(true);

                refreshItem.setActionView(progressBar);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Receivers are registered before the reload so results sent during the reload reach them.
     * Broadcasts sent while paused are lost, and the reload here makes up for them.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Register callbacks
        registerCallbacks();

        // Trigger data load
        reloadLocalData();
    }

    /**
     * Pairs with registerCallbacks in onResume, so each receiver is registered only while the
     * fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();

        unregisterCallbacks();
    }

    /**
     * When the full-screen image is showing, back only closes it and reports the event as handled.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (mFullScreenImage.getVisibility() == View.VISIBLE) {
            quitFullScreen();
            handled = true;
        }
        else {
            handled = super.onBackPressed();
        }

        return handled;
    }

    protected Menu getMenu() {
        return mMenu;
    }

    /**
     * Needs mMenu from onCreate. The long title wins; otherwise the short title is used.
     */
    @Override
    public String getTitle() {

        /*
        * Check if we have a title, use the long title if possible
        */
        if (mMenu.getTitleLong() != null) {
            return mMenu.getTitleLong();
        }

        /*
        * As a final fallback or when no long title is available use the
        * normal title
        */
        return mMenu.getTitle();
    }

    /**
     * An override that skips super leaves mInitialLoadComplete false, so loadStream keeps sending
     * full loads and the list stays hidden for empty results.
     */
    protected void onMediaStreamUpdated(Intent intent) {

        mInitialLoadComplete = true;

        reloadLocalData();

    }

    /**
     * mInitialLoadComplete stays false after a failure, so a later loadStream retries the full
     * load.
     */
    protected void onMediaStreamUpdateFailed(Intent intent) {

        reloadLocalData();

    }

    protected void onLikeUpdated(Intent intent) {

        reloadLocalData();

    }

    /**
     * When the synchronising of likes is complete this will be called.
     * This can be overridden to implement functionality associated with the
     * callback from synchronising of items.
     * @param intent
     * @param mediaItemLikes
     */
    protected void onSyncLikeComplete(Intent intent, HashMap<String, JsonApiResponses.MediaItemLike> mediaItemLikes) {
        // Default action is only a reload. The like map is handed over for subclasses that
        // override this.
        reloadLocalData();
    }

    /*
     * Callbacks related methods
     */
    public void registerCallbacks() {

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter intentFilter = new IntentFilter("framework.services.api.MEDIA_JOB_LOAD_CALLBACK");
        intentFilter.addAction("framework.services.api.MEDIAJOB_DELETE_CALLBACK");

        manager.registerReceiver(mMediaStreamUpdatedCallback, intentFilter);
        
        IntentFilter toggleLikeFilter = new IntentFilter("framework.services.api.MEDIAJOB_TOGGLE_LIKE_CALLBACK");
        manager.registerReceiver(mLikeUpdatedCallback, toggleLikeFilter);

        IntentFilter syncLikesFilter = new IntentFilter("framework.services.api.MEDIAJOB_SYNC_LIKES_CALLBACK");
        manager.registerReceiver(mSyncLikesUpdatedCallback, syncLikesFilter);

    }

    private void unregisterCallbacks() {

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());

        manager.unregisterReceiver(mMediaStreamUpdatedCallback);

        manager.unregisterReceiver(mLikeUpdatedCallback);

        manager.unregisterReceiver(mSyncLikesUpdatedCallback);
    }

    /**
     * Does nothing once a successful load has arrived, so the full stream is fetched at most once
     * per instance after success.
     */
    protected final void loadStream() {

        if (true != mInitialLoadComplete) {
            onLoadStream();
        }

    }

    /**
     * The top row is the anchor for fetching newer items. With an empty list nothing is requested
     * and the flag stays clear, so refresh cannot get stuck in its disabled state.
     */
    protected final void refreshStream() {

        if (true != mBlockLoadNew) {
            // get item at top of item
            MediaRowContent topRow = getContentAtPosition(0);

            if (topRow != null) {
                MediaItem topItem = topRow.getContent();
    
                // refresh stream call
                onRefreshStream(topItem);
    
                mBlockLoadNew = true;
                getActivity().invalidateOptionsMenu();
            }

        }

    }

    /**
     * If the bottom row's item is marked with a gap after it, items beyond it are requested.
     * Otherwise, including an empty adapter where position -1 yields null, a full load is tried.
     * The block is set even when loadStream does nothing, and lasts until the next
     * onMediaItemsLoadFinished. With no adapter, nothing is sent and nothing is blocked.
     */
    protected final void loadMore() {

        if (true != mBlockLoadMore) {

            MediaStreamAdapter adapter = getListAdapter();

            if (adapter != null) {

                // get item at the end of adapter
                MediaRowContent lowerRow = getContentAtPosition(adapter.getCount() - 1);

                if (lowerRow != null && lowerRow.getContent().getGapAfterItem()) {

                    MediaItem lastItem = lowerRow.getContent();

                    // load more from stream call
                    onLoadMoreFromStream(lastItem);
                }
                else {
                    loadStream();
                }

                mBlockLoadMore = true;
            }
        }

    }

    abstract protected void onRefreshStream(MediaItem topItem);

    abstract protected void onLoadMoreFromStream(MediaItem lastItem);

    abstract protected void onLoadStream();

    /**
     * Returns null for a missing adapter or an out-of-range position, such as -1 from an empty
     * list, so callers only need to check for null.
     */
    protected MediaRowContent getContentAtPosition(int position) {
        MediaRowContent rowContent = null;

        MediaStreamAdapter adapter = getListAdapter();

        if (adapter != null) {

            if (position >= 0 && position < adapter.getCount()) {
                rowContent = adapter.getItem(position);
            }
        }

        return rowContent;
    }

    /**
     * Gives null instead of throwing when the superclass holds an adapter of another type.
     */
    @Override
    public MediaStreamAdapter getListAdapter() {
        ListAdapter adapter = super.getListAdapter();

        if (adapter != null && adapter instanceof MediaStreamAdapter) {
            adapter = (MediaStreamAdapter) adapter;
        }
        else {
            adapter = null;
        }

        return (MediaStreamAdapter) adapter;
    }

    /**
     * Subclasses may override this to supply a different adapter. The fragment is passed as the
     * listener for every row.
     */
    protected MediaStreamAdapter createAdapter(List<MediaRowContent> content) {
        return new MediaStreamAdapter(getActivity(), R.layout.row_media_items, content, this);
    }

    /**
     * Wraps each item in a MediaRowContent in the same order. Before the first successful load, an
     * empty result creates no adapter and the loading view stays; for example, zero cached items
     * on first resume keep the spinner until the stream callback arrives.
     */
    protected void onMediaItemsLoadFinished(List<MediaItem> content) {

        // Make media row content from it
        List<MediaRowContent> contentList = new ArrayList<MediaRowContent>(content.size());
        for (MediaItem item : content) {
            contentList.add(new MediaRowContent(item));
        }

        MediaStreamAdapter adapter = (MediaStreamAdapter) getListView().getAdapter();

        if (adapter == null) {
            if ((true == mInitialLoadComplete) || (content.size() > 0)) {
                adapter = createAdapter(contentList);

                setListAdapter(adapter);

                showList(true);
            }
        }
        else {
            // Change notifications are paused during clear and addAll, so the list redraws once,
            // not after each step.
            adapter.setNotifyOnChange(false);

            adapter.clear();

            adapter.addAll(contentList);

            adapter.setNotifyOnChange(true);

            adapter.notifyDataSetChanged();
        }

        // Clearing the flag and invalidating the menu brings back the normal refresh item.
        if (true == mBlockLoadNew) {
            mBlockLoadNew = false;
            getActivity().invalidateOptionsMenu();
        }

        if (true == mBlockLoadMore) {
            mBlockLoadMore = false;
        }
    }

    @Override
    public void onClick(View v) {
        quitFullScreen();
    }

    /**
     * Only hides the views; an image load still running can later make the overlay visible again
     * through onLoadingStarted.
     */
    private void quitFullScreen() {
        if (mFullScreenImage.getVisibility() == View.VISIBLE) {
            mFullScreenImage.setVisibility(View.GONE);
        }

        if (mSpinner.getVisibility() == View.VISIBLE) {
            mSpinner.setVisibility(View.GONE);
        }
    }

    /*
     * MediaRow.MediaRowListener implementation
     */

    @Override
    public void onLinkClicked(MediaRow wrapper, MediaRowContent content, String link) {

        // Hashtag links open a filtered stream for the same menu, without the leading '#': "#goal"
        // filters on "goal".
        if (link.startsWith("#")) {
            String hashTagName = link.substring(1);

            Intent intent = new Intent();
            intent.putExtra("incrowd.defines.TYPE", "mediastream");
            intent.putExtra("incrowd.defines.LAYOUT", "_mediastream_filtered");
            intent.putExtra("incrowd.defines.EXTRA_MENU", getMenu());
            intent.putExtra("incrowd.defines.FILTER", hashTagName);

            startFragment(intent);
        }
        else {
            // Exceptions are caught here, for example when no activity can handle the view intent;
            // they are logged and the click is ignored.
            try {

                // build a list of elements
                ArrayList<String> parts = new ArrayList<String>();
                // populate with protocol & url
                Collections.addAll(parts, link.split("://"));

                if (1 == parts.size()) {
                    // no protocol provided
                    link = "https://" + link;
                }
                else if (1 < parts.size()) {
                    // protocol & url provided
                    link = parts.get(0).toLowerCase() + "://";
                    // remove the protocol element
                    parts.remove(0);
                    // put the rest of the elements back together
                    link += TextUtils.join("://", parts.toArray(new String[0]));
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(i);
            }
            catch (Exception e) {
                DLog.e(TAG, this.getClass().getSimpleName() + ".onLinkClicked()", e);
            }
        }
    }

    /**
     * Ignored while an image is already full screen. The picture is not scaled, and a background
     * colour fills the view while it loads. The listener shows the overlay and spinner when
     * loading starts, hides both on failure, and hides only the spinner on success. Cancellation
     * leaves both as they were.
     */
    @Override
    public void onImageClicked(String uri) {

        if (mFullScreenImage.getVisibility() == View.GONE) {

            DisplayImageOptions fullscreenDisplayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE)
                    .showImageOnLoading(R.color.background_color_full_screen_picture).build();

            ImageLoadingListener imageListener = new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (mFullScreenImage.getVisibility() == View.GONE) {
                        mFullScreenImage.setVisibility(View.VISIBLE);
                    }

                    if (mSpinner.getVisibility() == View.GONE) {
                        mSpinner.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    DLog.e(TAG, "I could not load picture in full screen mode ", failReason.getCause());
                    if (mFullScreenImage.getVisibility() == View.VISIBLE) {
                        mFullScreenImage.setVisibility(View.GONE);
                    }

                    if (mSpinner.getVisibility() == View.VISIBLE) {
                        mSpinner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (mSpinner.getVisibility() == View.VISIBLE) {
                        mSpinner.setVisibility(View.GONE);
                    }
                }
            };

            ImageLoader.getInstance().displayImage(uri, mFullScreenImage, fullscreenDisplayOptions, imageListener);
        }

    }

    /**
     * Callback for when the user clicks on the like count.
     *
     * @param mediaRow The media row that the like count was clicked.
     * @param content The media row content that the like count was clicked.
     */
    @Override
    public void onLikeCountClicked(MediaRow mediaRow, MediaRowContent content) {
        // Opens the likers screen for this item, passing the menu so that screen stays in the same
        // stream.
        MediaItem item = content.getContent();

        Intent intent = new Intent();
        intent.putExtra("incrowd.defines.TYPE", "mediastream");
        intent.putExtra("incrowd.defines.LAYOUT", "_mediastream_likers");
        intent.putExtra("incrowd.defines.EXTRA_MENU", getMenu());
        intent.putExtra("incrowd.defines.EXTRA_ITEM", item);

        startFragment(intent);
    }

    /**
     * The subclass updates the item, then the rows redraw at once, without waiting for the
     * toggle-like broadcast.
     */
    @Override
    public void onLikeButtonClicked(MediaRow wrapper, MediaRowContent content) {
        MediaItem item = content.getContent();

        onLikeMediaItem(item);

        ((MediaStreamAdapter) getListView().getAdapter()).notifyDataSetChanged();
    }

    /**
     * Deletion waits for confirmation: only the positive button calls onDeleteMediaItem, and any
     * other choice leaves the item.
     */
    @Override
    public void onDeleteButtonClicked(MediaRow mediaRow, MediaRowContent content) {

        // Prepare short lived closure

        final MediaItem item = content.getContent();

        // Create dialog probe

        String title = getString(R.string.dialog_media_delete_title);
        String message = getString(R.string.dialog_media_delete_message);

        GenericDialogFragment dialog = GenericDialogFragment.newDialog(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == DialogInterface.BUTTON_POSITIVE) {

                    onDeleteMediaItem(item);

                    ((MediaStreamAdapter) getListView().getAdapter()).notifyDataSetChanged();
                }

            }}, title, message, R.string.dialog_media_delete_positive, R.string.dialog_media_delete_negative);

        dialog.show(getFragmentManager(), "DeleteMediaDialog");
    }

    abstract protected void onDeleteMediaItem(MediaItem item);

    abstract protected void onLikeMediaItem(MediaItem item);

    /**
     * sinceItem is null when the gap row is the last one in the list.
     */
    protected abstract void onLoadGapInStream(MediaItem sinceItem, MediaItem beforeItem);

    /**
     * The clicked row is the "before" bound and the row after it is the "since" bound. For a row
     * at position 3 of 10, sinceItem is the item at 4; for the last row it stays null.
     */
    @Override
    public void onLoadMoreButtonClicked(MediaRow mediaRow, MediaRowContent content) {

        MediaItem sinceItem = null;
        MediaItem beforeItem = content.getContent();

        MediaStreamAdapter adapter = getListAdapter();

        int contentPosition = adapter.getPosition(content);

        if (contentPosition + 1 < adapter.getCount()) {
            MediaRowContent nextRow = adapter.getItem(contentPosition + 1);

            sinceItem = nextRow.getContent();
        }

        onLoadGapInStream(sinceItem, beforeItem);
    }

    protected void openComposeFragment() {
        Intent composeIntent = new Intent();
        composeIntent.putExtra("incrowd.defines.TYPE", "mediastream");
        composeIntent.putExtra("incrowd.defines.LAYOUT", "_mediastream_compose");
        composeIntent.putExtra("incrowd.defines.EXTRA_MENU", getMenu());

        startFragment(composeIntent);
    }

    /**
     * Called on every resume and after every matching broadcast. Its results are expected to reach
     * the list through onMediaItemsLoadFinished, the only method here that clears the loading
     * flags.
     */
    abstract protected void reloadLocalData();

    /**
     * Compose and refresh are handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        if (R.id.media_stream_compose == item.getItemId()) {
            // Compose was touched
            openComposeFragment();
        }
        else if (R.id.media_stream_refresh == item.getItemId()) {
            // refresh was called
            refreshItemSelected();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Synchronises the likes of the currently visible items.
     */
    private void syncLikesVisibleSection() {
        // define an array that will hold the itemIds for the visible items
        ArrayList<Integer> itemIds = new ArrayList<Integer>();

        // get an reference to the list view and listAdapter
        ListView list = getListView();
        MediaStreamAdapter adapter = getListAdapter();
        // get the first and last position of the items
        int firstPosition = list.getFirstVisiblePosition();
        // Both positions are inclusive. The loop also stops at the adapter count, so positions
        // past the last row are never read.
        int lastPosition = list.getLastVisiblePosition();

        /*
         * DEBUG information to log
         */
        DLog.d(TAG, this.getClass().getSimpleName() + ".onOptionsItemSelected()" + " first[" + firstPosition + "]:"
                + getListAdapter().getItem(firstPosition).getContent().getMessage());
        DLog.d(TAG, this.getClass().getSimpleName() + ".onOptionsItemSelected()" + "  lastPosition[" + lastPosition + "]:"
                + getListAdapter().getItem(lastPosition).getContent().getMessage());

        // starting looping over the visible items
        for (int i = firstPosition; i <= lastPosition && i < adapter.getCount(); i++) {
            MediaRowContent content = adapter.getItem(i);
            itemIds.add(content.getContent().getItemId());
        }

        DLog.d(TAG, this.getClass().getSimpleName() + ".onOptionsItemSelected() synchronising itemIds: " + itemIds);
        // The ids of the visible rows go to the service with the menu. A result is acted on only
        // if it carries this menu's id and a RESULT_LIKES map.
        APIServiceHelper.syncLikesMediaStream(getActivity(), this.getMenu(), itemIds);

    }

    private void refreshItemSelected() {
        refreshStream();
    }

    /**
     * Binds each MediaRowContent to a view through a MediaRow holder kept in the view's tag. All
     * rows share one listener.
     */
    protected static class MediaStreamAdapter extends ArrayAdapter<MediaRowContent> {

        // LayoutInflater for inflating the views
        private final LayoutInflater mInflater;

        // Layout
        private final int mLayout;

        // Listener, common listener for all content views
        private final MediaRow.MediaRowListener mListener;

        /**
         * The activity provides the inflater, and the content list becomes the ArrayAdapter's
         * backing list.
         */
        public MediaStreamAdapter(Activity activity, int layout, List<MediaRowContent> content, MediaRow.MediaRowListener rowListener) {
            super(activity, layout, content);

            mInflater = activity.getLayoutInflater();
            mLayout = layout;

            mListener = rowListener;
        }

        /**
         * A recycled view is reused only when its tag is a MediaRow; otherwise a new view and
         * holder are made. Content is bound again on every call, so reused views never keep stale
         * data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflation part

            View view;
            MediaRow row;
            MediaRowContent rowContent = getItem(position);

            if ((convertView != null) && (convertView.getTag() != null)
                && (convertView.getTag() instanceof MediaRow)) {
                view = convertView;
                row = (MediaRow) convertView.getTag();
            }
            else {
                view = inflateView(mInflater, mLayout, parent);
                row = createRow(view, mListener);
                view.setTag(row);
            }

            // Content part

            row.setMediaRowContent(rowContent);

            return view;
        }

        /**
         * Inflates without attaching to the parent, as the list requires. Subclasses can override
         * this to supply another view.
         */
        protected View inflateView(LayoutInflater inflater, int resourceLayout, ViewGroup parent) {
            return inflater.inflate(resourceLayout, parent, false);
        }

        /**
         * Subclasses can override this to return their own MediaRow subclass for each new view.
         */
        protected MediaRow createRow(View view, MediaRow.MediaRowListener listener) {
            return new MediaRow(getContext(), view, listener);
        }

    }

}
