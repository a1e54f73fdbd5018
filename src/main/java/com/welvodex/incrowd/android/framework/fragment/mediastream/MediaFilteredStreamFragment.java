package com.welvodex.incrowd.android.framework.fragment.mediastream;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiResponses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MediaFilteredStreamFragment extends MediaStreamBaseFragment {
    /**
     * This default is replaced in onCreate by the argument value, which may be null if the
     * argument is absent.
     */
    private String mFilterText = "";
    private List<MediaItem> mFilteredItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilterText = getArguments().getString("incrowd.defines.FILTER");
        // The filtered list lives only in memory and is not saved. It starts empty on every
        // onCreate.
        mFilteredItems = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadStream();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_media_stream, container, false);
        return rootView;
    }

    @Override
    public String getTitle() {
        return mFilterText;
    }

    /**
     * @return The specific filter used by the current menu
     */
    protected String getFilterText() {
        return mFilterText;
    }

    @Override
    protected void onLoadStream() {
        APIServiceHelper.loadMediaItemsFiltered(getActivity(), getMenu(), getFilterText());
    }

    @Override
    protected void onRefreshStream(MediaItem topItem) {
        APIServiceHelper.loadNewerMediaItemsFiltered(getActivity(), getMenu(), getFilterText(), topItem);
    }

    @Override
    protected void onLoadMoreFromStream(MediaItem lastItem) {
        APIServiceHelper.loadOlderMediaItemsFiltered(getActivity(), getMenu(), getFilterText(), lastItem);
    }

    @Override
    protected void onLoadGapInStream(MediaItem since, MediaItem before) {
        APIServiceHelper.loadMediaItemsInGapFiltered(getActivity(), getMenu(), getFilterText(), since, before);
    }

    /**
     * Reloads the list from the filtered items kept in memory
     */
    @Override
    protected void reloadLocalData() {
        DLog.e("MediaStreamBaseFragment", getClass().getSimpleName() + ".reloadLocalData() count:" + mFilteredItems.size());
        // The base class receives its own copy of the list, not the cached list itself.
        onMediaItemsLoadFinished(new ArrayList<>(mFilteredItems));
    }

    /**
     * Like MediaItem
     */
    @Override
    protected void onLikeMediaItem(MediaItem item) {
        // Toggle locally first so the UI reflects the like before the API call returns
        item.toggleLikeLocally(null);

        // Send the toggle to the API
        APIServiceHelper.toggleLikeMediaItem(getActivity(), item);
    }

    /**
     * Like data has been synced; update the matching filtered items
     * @param likeCollection The updated like data, keyed by item id
     */
    @Override
    protected void onSyncLikeComplete(Intent intent, HashMap<String, JsonApiResponses.MediaItemLike> likeCollection) {
        for (String key : likeCollection.keySet()) {
            // Keys must be numeric strings; otherwise parseInt throws NumberFormatException.
            Integer itemId = Integer.parseInt(key);
            JsonApiResponses.MediaItemLike like = likeCollection.get(key);

            for (MediaItem check : mFilteredItems) {
                // The loop stops at the first match, so only one item per id gets the synced
                // likes.
                if (check.getItemId().compareTo(itemId) == 0) {
                    check.syncLikes(like.getDidLike(), like.getLikeCount());
                    break;
                }
            }
        }

        // Finally, pass the data on to the base class
        super.onSyncLikeComplete(intent, likeCollection);
    }

    @Override
    protected void onDeleteMediaItem(MediaItem item) {
        // Removal uses MediaItem.equals. The local list changes before the API call completes.
        mFilteredItems.remove(item);
        APIServiceHelper.deleteMediaItem(getActivity(), item);
    }

    /**
     * Media items are loaded from the API
     * Adds the received items to the filtered list
     */
    @Override
    protected void onMediaStreamUpdated(Intent intent) {
        Serializable obj = intent.getSerializableExtra("RESULT_ITEMS");
        // Checking instanceof alone would already reject null.
        if ((null != obj) && (obj instanceof List<?>)) {
            // Unchecked cast; the list is expected to hold MediaItems
            List<MediaItem> newItems = (List<MediaItem>) obj;
            addItems(newItems);
        }
        super.onMediaStreamUpdated(intent);
    }

    /**
     * Add new items from API response, newest first
     */
    private void addItems(List<MediaItem> suppliedItems) {
        DLog.e("MediaStreamBaseFragment", getClass().getSimpleName() + ".addItems()count:" + suppliedItems.size());
        // An item already in the list is replaced by the newly delivered copy with the same id.
        mFilteredItems.removeAll(suppliedItems);
        mFilteredItems.addAll(suppliedItems);

        Collections.sort(mFilteredItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                // Arguments are swapped for descending order: an item created later sorts before
                // an earlier one.
                return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
            }
        });
    }
}
