/*
 * Shows who liked one media item by asking the API for the likers of the item given in the
 * arguments and listing each liker's alias. The request goes out on every resume, and its reply
 * comes back as a broadcast to mGetLikersCallback, which is registered only between onResume and
 * onPause. A matching reply replaces mLikers, and reloadList then rebuilds the adapter and the
 * count-based title from it. mLikers survives recreation through the saved-instance bundle.
 */
package com.welvodex.incrowd.android.framework.fragment.mediastream;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.fragment.ContentListFragment;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiResponses.MediaStreamUser;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;

/**
 * Shows a list of users that like a MediaItem
 */
public class MediaItemLikersFragment extends ContentListFragment {
    public static final String TAG = "MediaItemLikersFragment";
    public static final String SAVED_LIKERS = "SAVED_LIKERS";

    private Menu mMenu = null;
    private MediaItem mItem = null;
    /**
     * Holds the likers in the order the API delivered them. Each matching reply replaces the whole
     * list.
     */
    private ArrayList<MediaStreamUser> mLikers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        mItem = (MediaItem) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");

        // On recreation the last known likers come back from the bundle, so getTitle can count
        // them before the new reply arrives.
        if (null != savedInstanceState) {
            ArrayList<MediaStreamUser> items = (ArrayList<MediaStreamUser>) savedInstanceState.getSerializable(SAVED_LIKERS);
            mLikers = items;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the request below so its reply broadcast can be received. Because it
        // is unregistered in onPause, a reply that arrives while paused is dropped, and the
        // request is repeated on the next resume.
        mGetLikersCallback.register(getActivity(), new IntentFilter("framework.services.api.MEDIAJOB_GET_LIKERS_CALLBACK"));

        if (null != getItem()) {
            APIServiceHelper.getLikersForMediaItem(getActivity(), getItem());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mGetLikersCallback.unregister(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_LIKERS, mLikers);
    }

    /**
     * @return the menu attached to this fragment
     */
    protected Menu getMenu() {
        return mMenu;
    }

    /**
     * @return the MediaItem attached to this fragment
     */
    protected MediaItem getItem() {
        return mItem;
    }

    @Override
    public String getTitle() {
        int likeCount = mLikers.size();
        // The count picks the plural form and also fills the format argument. For example, with 3
        // likers the quantity and the argument are both 3.
        String title = getResources().getQuantityString(R.plurals.media_likers_title, likeCount, likeCount);
        return title;
    }

    /**
     * Fills the adapter with the aliases of the users that like the item
     */
    private void reloadList() {
        // The first call creates and sets the adapter. Later calls clear the existing one and
        // refill it, so the rows follow mLikers in order.
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) getListAdapter();
        if (null == adapter) {
            adapter = new ArrayAdapter<>(getActivity(), R.layout.row_likers, R.id.row_liker_name);
            setListAdapter(adapter);
        } else {
            adapter.setNotifyOnChange(false);
            adapter.clear();
        }

        for (MediaStreamUser liker : mLikers) {
            adapter.add(liker.getAlias());
        }

        showList(true);
        setFragmentTitle(getTitle());
    }

    /**
     * The callback called from API, after APIServiceHelper.getLikersForMediaItem() is called
     */
    private BaseApiReceiver mGetLikersCallback = new BaseApiReceiver() {
            @Override
            public void onSuccess(Intent intent) {
                int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
                int itemId = intent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);

                // Replies for other menus or items share the same action, so both ids must match.
                // A missing extra reads as -1.
                if ((mMenu != null) && (mMenu.getObjectId() == menuId)
                        && (null != mItem) && (mItem.getItemId() == itemId)) {

                    setFragmentTitle(getTitle());
                    mLikers.clear();
                    // Without RESULT_LIKERS the list stays empty after the clear, so reloadList
                    // sets a title for zero likers.
                    if (true == intent.hasExtra("RESULT_LIKERS")) {
                        ArrayList<MediaStreamUser> users = (ArrayList<MediaStreamUser>)
                                intent.getSerializableExtra("RESULT_LIKERS");
                        mLikers.addAll(users);
                    }
                    reloadList();
                }
            }

            @Override
            public boolean onError(Intent intent, IncrowdException optionalError) {
                // A failed load leaves mLikers and the adapter unchanged and only sets the
                // empty-list text.
                setEmptyText(getString(R.string.error_load_failed));
                return false;
            }
        };
}
