package com.welvodex.incrowd.android.framework.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.utils.LoadingUiHelper;

/** A content fragment showing a list, with a loading view and an empty view, to keep
 * the user interface consistent.
 *
 * The layout contains 1 View as loading screen - specified by a separate layout

 */
public abstract class ContentListFragment extends ContentFragment {

    /**
     * Bundle key for the ListView state kept across fragment recreation.
     */
    private static final String SAVED_LIST_STATE = "saved-list-state";

    private ListView mListView;
    private View mEmptyContainer;
    private TextView mEmptyText;
    private LoadingUiHelper mLoadingHelper;

    /**
     * Null means showList has not run yet, so the first call always applies its state, even a
     * hide.
     */
    private Boolean mListVisible = null;

    /**
     * Pending list state, set in onCreate or onPause and used once by the next setListAdapter.
     */
    private Parcelable mListState = null;


    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            onListItemClick((ListView)a, v, position, id);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            mListState = savedInstanceState.getParcelable(SAVED_LIST_STATE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The layout must contain R.id.list; without it this fails here rather than on first use.
        mListView = (ListView)view.findViewById(R.id.list);
        if(mListView == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is " +
                            "'R.id.list'");
        }
        mListView.setOnItemClickListener(mOnClickListener);

        mEmptyContainer = view.findViewById(R.id.list_empty_view);
        // Either view may be missing from the layout; setEmptyText then throws an
        // IllegalStateException.
        mEmptyText = (TextView)view.findViewById(R.id.list_empty_view_text);

        // Also override this with a custom implementation to provide custom loading logic
        mLoadingHelper = new LoadingUiHelper(view);
        // The view starts in the loading state; mListVisible is still null here, so this call is
        // never skipped on the first view.
        showList(false, false);
    }

    @Override
    public void onPause() {
        // Captured while the ListView still exists; onSaveInstanceState writes this cached value
        // and does not touch the view.
        mListState = mListView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable(SAVED_LIST_STATE, mListState);
    }

    @Override
    public void onDestroyView() {
        mListVisible = null;
        mListView = null;
        mEmptyContainer = null;
        mEmptyText = null;
        mLoadingHelper = null;
        super.onDestroyView();
    }

    public ListAdapter getListAdapter() {
        return getListView().getAdapter();
    }

    public void setListAdapter(ListAdapter adapter) {
        // also restore list position if adapter is just changed instead of set
        Parcelable state = mListState;
        // With no pending state, the current state is taken, so replacing an adapter keeps the
        // scroll position. A pending state is used once and then cleared.
        if(mListState == null) {
            state = getListView().onSaveInstanceState();
        } else {
            mListState = null;
        }
        getListView().setAdapter(adapter);

        // Restored after setAdapter so the saved position applies to the new adapter.
        mListView.onRestoreInstanceState(state);
    }

    /**
     * Default implementation does nothing.
     * @param l
     * @param v
     * @param position
     * @param id
     */
    public void onListItemClick(ListView l, View v, int position, long id) { }

    /**
     * Convenience method to set a different empty view. This implementation will set this view
     * as empty view for the complete list view. If you want to handle this manually provide a
     * different implementation to this class.
     *
     * @param newEmptyView
     * @param newEmptyText
     */
    public void setEmptyView(View newEmptyView, TextView newEmptyText) {
        mEmptyContainer = newEmptyView;
        mEmptyText = newEmptyText;

        // Needs the view to exist, because mListView is null before onViewCreated and after
        // onDestroyView.
        mListView.setEmptyView(mEmptyContainer);
    }

    public void setLoadingView(View newLoadingView) {
        // onViewCreated creates its own helper, so call this after the view exists or it is
        // replaced.
        mLoadingHelper = new LoadingUiHelper(newLoadingView);
    }

    /**
     * Sets the text to be shown below the loading indicator
     * @param text
     */
    public void setLoadingText(String text) {
        mLoadingHelper.setLoadingText(text);
    }

    public void setEmptyText(String text) {
        if(mEmptyText == null) {
            throw new IllegalStateException("No empty view found. Use '@id/list_empty_view_text'");
        }
        mEmptyText.setText(text);
    }
    /**
     * @return the list view, or null if the view is not created
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * Hides the list and shows the loading view instead. Use this while
     * waiting for the data to show in the list.
     *
     * @param animate
     */
    public void showLoadingView(boolean animate) {
        showList(false, animate);
    }

    /**
     * Shows the list and hides the loading view.
     *
     * @param animate
     */
    public void showList(boolean animate) {
        showList(true, animate);
    }

    private void showList(final boolean showList, final boolean animate) {
        // Acts only when the visibility changes, so repeated calls do not restart the animations.
        if (null == mListVisible || showList != mListVisible) {
            mListVisible = showList;

            // The loading view is shown exactly when the list is hidden.
            mLoadingHelper.show(!showList, animate);
            if (true == animate) {
                // start fade in animation
                Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

                if (true == showList) {
                    mListView.startAnimation(in);
                    if (mEmptyContainer != null) mEmptyContainer.startAnimation(in);

                } else {
                    mListView.startAnimation(out);
                    if (mEmptyContainer != null) mEmptyContainer.startAnimation(out);
                }
            } else {
                // remove animations
                if (mEmptyContainer != null) mEmptyContainer.clearAnimation();
                mListView.clearAnimation();
            }

            if (true == showList) {
                mListView.setVisibility(View.VISIBLE);
                // Setting the empty view lets the ListView pick the list or the empty view from
                // the adapter contents. While loading, both are hidden.
                mListView.setEmptyView(mEmptyContainer);
            } else {
                mListView.setVisibility(View.GONE);
                if (mEmptyContainer != null) mEmptyContainer.setVisibility(View.GONE);
            }
        }
    }
}
