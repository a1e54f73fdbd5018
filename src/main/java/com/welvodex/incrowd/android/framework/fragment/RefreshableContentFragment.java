package com.welvodex.incrowd.android.framework.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;

/**
 * Adds an optional refresh action to the options menu. A refresh runs refreshFragment, then
 * onFragmentRefresh, then concludeFragmentRefresh, then onConcludeFragmentRefresh.
 */
public abstract class RefreshableContentFragment extends ContentFragment {

    /**
     * Null when no menu has been built, after the view is destroyed, or when
     * getHasRefreshMenuAction() is false; every use checks for null.
     */
    private MenuItem mRefreshItem;
    private static final String MENU_ITEM_REFRESH = "com.welvodex.incrowd.android.framework.fragment.RefreshableFragment.MENU_ITEM_REFRESH";

    @Override
    public String getTitle() {
        return "Refreshable content";
    }

    /**
     *
     * @return true if a refresh item should be added to the options menu
     */
    public abstract boolean getHasRefreshMenuAction();

    public RefreshableContentFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item is never added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        mRefreshItem = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(!getHasRefreshMenuAction()) {
            super.onCreateOptionsMenu(menu, inflater);
        } else {
            // Added without an item id, so onOptionsItemSelected recognises the item by reference
            // only.
            mRefreshItem = menu.add(MENU_ITEM_REFRESH);
            mRefreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            mRefreshItem.setIcon(R.drawable.ic_action_menu_refresh);
            mRefreshItem.setTitle(R.string.menu_refresh_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if(mRefreshItem == item) {
            refreshFragment();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Call this method to refresh the fragment. This method is automatically called when
     * the refresh item was clicked.
     *
     * This method will do some default UI changes and then call the {@link #onFragmentRefresh()}
     * method. You might call {@link #concludeFragmentRefresh()} to finish the refresh
     * @see {@link #onFragmentRefresh()}
     * @see {@link #concludeFragmentRefresh()}
     */
    public void refreshFragment() {
        DLog.d("TAG", getClass().getSimpleName() + " YO() REFRESHING!!!");
        AnalyticsController.getInstance().trackEvent("UI", "Refresh", "refresh", null);
        prepareForRefresh();
    }

    /**
     * Prepares the UI for the refresh. Disables the refresh item, shows a progress indicator
     * in its place and then calls {@link #onFragmentRefresh()}.
     */
    private void prepareForRefresh() {
        // change our refresh item to show a progress
        if(mRefreshItem != null) {
            // Disabled while a refresh runs, so the item cannot start a second one until
            // concludeFragmentRefresh enables it again.
            mRefreshItem.setEnabled(false);
            ProgressBar progressBar = new ProgressBar(getActivity());
            progressBar.setIndeterminate(true);
            mRefreshItem.setActionView(progressBar);
        }

        // Runs even without a menu item, so calling refreshFragment from code still refreshes.
        onFragmentRefresh();
    }

    /**
     * The default implementation will immediatly call {@link #concludeFragmentRefresh()}.
     * Overwrite this method and do some refresh work. After you are finished, call
     * {@link #concludeFragmentRefresh()} to end the refresh and reset the UI.
     * @see {@link #concludeFragmentRefresh()}
     */
    public void onFragmentRefresh() {
        concludeFragmentRefresh();
    }

    /**
     * Concludes the refresh operation. Call this method to finish the refresh. The default
     * implementation will reset the UI.
     */
    public void concludeFragmentRefresh() {
        // reset our refresh item
        if(mRefreshItem != null) {
            // Removing the action view brings the refresh icon back.
            mRefreshItem.setActionView(null);
            mRefreshItem.setEnabled(true);
        }
        onConcludeFragmentRefresh();
    }

    /**
     * Called after the refresh was concluded and the UI was reset. The default
     * implementation does nothing.
     */
    public void onConcludeFragmentRefresh() {

    }
}
