/*
 * Shows one menu's items as a presenter-driven list with a refresh action in the options menu. The
 * arguments supply the menu and an optional item id to route to, with -1 meaning none. The
 * presenter is created on the first onStart and attached on each start, then detached in
 * onDestroyView. Subclasses supply the presenter, the adapter and the conversion of items to rows.
 * setContent swaps all rows in one batch, list clicks map a position back to an item for the
 * presenter, and refresh progress replaces the menu icon with a spinner.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.fragment.ContentListFragment;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.fendevo.android.core.ui.adapters.ItemAdapter;
import com.fendevo.android.core.ui.screens.ItemListScreen;

import java.util.List;

/**
 * Fragment for display Item content
 */
public abstract class ItemListFragment<ItemType extends Item, C extends ContentAdapter.Content<ItemType>> extends ContentListFragment implements ItemListScreen<ItemType> {

	private static final String MENU_ITEM_REFRESH = "MENU_ITEM_REFRESH";

	private ItemListPresenter<ItemType> mPresenter;

	private ItemAdapter<ItemType, C, ?> mItemAdapter;

	private MenuItem mMenuRefresh;

	private Menu mSavedMenu;

	/**
	 * Id of an item to route to, or -1 when there is none.
	 */
	private int mPendingItemId = -1;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore saved values
		mSavedMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
		mPendingItemId = getArguments().getInt("incrowd.defines.EXTRA_ITEM_ID", -1);

		if (savedInstanceState != null) {
			// The id that onSaveInstanceState took from the presenter replaces the argument value.
			mPendingItemId = savedInstanceState.getInt("incrowd.defines.EXTRA_ITEM_ID", -1);
		}

		// The screen is tracked only on first creation, not after a restore, as "menu:" followed
		// by the menu's string identifier.
		if (savedInstanceState == null) {
			// Track the fragment view
			AnalyticsController.getInstance().trackScreen(String.format("menu:%s", mSavedMenu.getStringIdentifier()));
		}

		// Register options menu
		setHasOptionsMenu(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter is kept across view recreation, so its rows survive.
		if (mItemAdapter == null) {
			// Create the Items adapter
			mItemAdapter = createAdapter();
		}

		// Set the Items adapter
		setAdapter(mItemAdapter);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The presenter is created lazily, after onCreate has set getMenu and getPendingRouteId
		// for subclasses to use.
		if (mPresenter == null) {

			// Initialize presenter
			mPresenter = createPresenter();
		}

		mPresenter.attachScreen(this);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Stores the presenter's pending route id, which onCreate reads back on recreation.
		state.putInt("incrowd.defines.EXTRA_ITEM_ID", mPresenter.getPendingRouteId());

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroyView() {
		mPresenter.detachScreen();

		// With the field null, showRefresh does nothing until the options menu is built again.
		mMenuRefresh = null;

		super.onDestroyView();
	}

	/**
	 * Specifies that the fragment have a refresh menu item
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The item is found later by identity in onOptionsItemSelected, not by id or title.
		mMenuRefresh = menu.add(MENU_ITEM_REFRESH);
		mMenuRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mMenuRefresh.setIcon(R.drawable.ic_action_menu_refresh);
		mMenuRefresh.setTitle(R.string.menu_refresh_title);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = false;

		if (mMenuRefresh == item) {

			getPresenter().onRefreshList();

			ok = true;
		} else {
			ok = super.onOptionsItemSelected(item);
		}

		return ok;
	}

	/**
	 * Returns the Item Presenter
	 * @return
	 */
	public ItemListPresenter<ItemType> getPresenter() {
		return mPresenter;
	}

	/**
	 * Returns the Item adapter
	 * @return
	 */
	public ItemAdapter<ItemType, C, ?> getItemAdapter() {
		return mItemAdapter;
	}

	/**
	 * set the list adapter
	 */
	public void setAdapter(ItemAdapter<ItemType, C, ?> adapter) {
		getListView().setAdapter(adapter);
	}

	/**
	 * Create and returns set presenter
	 */
	protected abstract ItemListPresenter<ItemType> createPresenter();

	/**
	 * Create and returns a list adapter
	 */
	protected abstract ItemAdapter<ItemType, C, ?> createAdapter();

	/**
	 * Converts the items to content rows
	 */
	protected abstract List<C> convertToContentRows(List<ItemType> items);

	protected Menu getMenu(){
		return mSavedMenu;
	}

	protected int getPendingRouteId(){
		return mPendingItemId;
	}


	/** {@inheritDoc} **/
	@Override
	public String getTitle() {
		// Before onStart creates the presenter, the title comes from the menu in the arguments.
		return getPresenter() != null ? getPresenter().getMenu().getDisplayTitle() : mSavedMenu.getDisplayTitle();
	}

	/** {@inheritDoc} **/
	@Override
	public void showContent() {
		showList(true);
		showRefresh(false);
	}

	/** {@inheritDoc} **/
	@Override
	public void showLoading(boolean refresh) {
		// A refresh shows the spinner in the menu, while a first load shows the full loading view.
		if (refresh) {
			showRefresh(true);
		} else {
			showLoadingView(true);
		}
	}

	/**
	 * Show a refresh status in the menu
	 */
	public void showRefresh(boolean show) {

		if (mMenuRefresh != null) {
			if (show) {
				// Replace the menu item with a progress bar
				mMenuRefresh.setEnabled(false);
				// The spinner replaces the icon, and the item is disabled so it cannot be tapped
				// again mid-refresh.
				ProgressBar progressBar = new ProgressBar(getActivity());
				progressBar.setIndeterminate(true);
				mMenuRefresh.setActionView(progressBar);
			} else {
				mMenuRefresh.setActionView(null);
				mMenuRefresh.setEnabled(true);
			}
		}
	}

	/** {@inheritDoc} **/
	@Override
	public void setContent(List<ItemType> menuItems) {

		ItemAdapter adapter = getItemAdapter();
		// Notifications are off during clear and addAll, so observers see one change at the end.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		adapter.addAll(convertToContentRows(menuItems));

		adapter.notifyDataSetChanged();
	}

	/** {@inheritDoc} **/
	@Override
	public void onError(IncrowdException exception) {
		// Shows the error as empty text and stops any refresh spinner.
		setEmptyText(getString(R.string.error_load_failed));
		showList(false);
		showRefresh(false);
	}

	/** {@inheritDoc} **/
	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		// Maps the clicked row back to its item through the adapter.
		ItemType item = getItemAdapter().getRowContent(position);
		getPresenter().onClick(item);
	}
}
