/*
 * Lists the links of one menu in a ListView and passes the Link of a tapped row to the presenter.
 * onCreate reads the menu from the arguments and reports the screen to analytics only on a fresh
 * start. The adapter is created once in onViewCreated, and the presenter once in onStart, where it
 * is attached each time; it is detached in onDestroyView. The presenter pushes rows through
 * setContent, and its loading, content and error calls switch between the list, the loading view
 * and a refresh action that shows a spinner while refreshing.
 */
package com.fendevo.android.core.ui.fragment.link;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.fragment.ContentListFragment;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkListPresenter;
import com.fendevo.android.core.presenters.impl.LinkListPresenterImpl;
import com.fendevo.android.core.ui.adapters.LinkAdapter;
import com.fendevo.android.core.ui.screens.LinkListScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * The list fragment of links.
 *
 **/
@SuppressWarnings({ "unused", "unchecked" })
public class LinkListFragment extends ContentListFragment implements LinkListScreen {

	private LinkListPresenter mPresenter;
	private LinkAdapter<? extends LinkAdapter.LinkViewHolder> mLinkAdapter;
	// Menu taken from the arguments; getMenu returns it, and getTitle uses it until a presenter
	// exists.
	private Menu mSavedMenu;

	// Created in onCreateOptionsMenu and cleared in onDestroyView; showRefresh does nothing while
	// it is null.
	private MenuItem mMenuRefresh;

	private static final String MENU_ITEM_REFRESH = "MENU_ITEM_REFRESH";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSavedMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");

		if (savedInstanceState == null) {
			// Only a fresh creation is tracked, so a fragment restored from saved state is not
			// reported again; the screen name is menu: followed by the menu's string identifier.
			AnalyticsController.getInstance().trackScreen(String.format("menu:%s", mSavedMenu.getStringIdentifier()));
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter survives view recreation, so rows already loaded are attached again to the
		// new ListView.
		if (mLinkAdapter == null) {
			mLinkAdapter = createAdapter();
		}

		setAdapter(mLinkAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The presenter is created lazily here, so it is null until the first onStart; getTitle
		// allows for that.
		if (mPresenter == null) {
			mPresenter = createPresenter();
		}

		mPresenter.attachScreen(this);
	}

	public void onDestroyView() {
		mPresenter.detachScreen();

		mMenuRefresh = null;

		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The item has no id, so onOptionsItemSelected recognizes it by reference; its title is
		// replaced right after with the string resource.
		mMenuRefresh = menu.add(MENU_ITEM_REFRESH);
		mMenuRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mMenuRefresh.setIcon(R.drawable.ic_action_menu_refresh);
		mMenuRefresh.setTitle(R.string.menu_refresh_title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Compared by identity against the item added in onCreateOptionsMenu.
		if(mMenuRefresh == item) {
			getPresenter().onRefreshList();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	protected LinkListPresenter createPresenter() {
		return new LinkListPresenterImpl(DataProviderHolder.getInstance().get(LinkProvider.class), getMenu());
	}

	public LinkListPresenter getPresenter() {
		return mPresenter;
	}

	public LinkAdapter<? extends LinkAdapter.LinkViewHolder> getLinkAdapter() {
		return mLinkAdapter;
	}

	protected LinkAdapter<? extends LinkAdapter.LinkViewHolder> createAdapter() {
		// Rows use the simple text layout, and LinkViewHolderImp casts the row view to a TextView.
		return new LinkAdapter<LinkViewHolderImp>(getActivity(), R.layout.row_simple_text, getMenu(), LinkViewHolderImp.class, new ArrayList<LinkAdapter.LinkContent>());
	}

	public void setAdapter(LinkAdapter<? extends LinkAdapter.LinkViewHolder> adapter) {
		getListView().setAdapter(adapter);
	}

	protected Menu getMenu() {
		return mSavedMenu;
	}

	@Override
	public String getTitle() {
		// Once a presenter exists its menu supplies the title; before that, the menu saved from
		// the arguments does.
		return getPresenter() != null ? getPresenter().getMenu().getDisplayTitle() : mSavedMenu.getDisplayTitle();
	}

	@Override
	public void showContent() {
		showList(true);
		showRefresh(false);
	}

	@Override
	public void showLoading(boolean showRefresh) {
		// True means a refresh of an already shown list, with a spinner in the action bar; false
		// shows the full loading view instead.
		if (showRefresh == true) {
			showRefresh(true);
		} else {
			showLoadingView(true);
		}
	}

	public void showRefresh(boolean show) 
	{
		if(mMenuRefresh != null) {
			if(show==true) {
				mMenuRefresh.setEnabled(false);
				// A new indeterminate ProgressBar replaces the refresh icon, and the item is
				// disabled so it cannot start a second refresh.
				ProgressBar refreshView = new ProgressBar(getActivity());
				refreshView.setIndeterminate(true);
				mMenuRefresh.setActionView( refreshView );
			}
			else{
				mMenuRefresh.setActionView( null );
				mMenuRefresh.setEnabled( true );
			}
		}
	}

	@Override
	public void setContent(List<Link> content) {

		LinkAdapter<? extends LinkAdapter.LinkViewHolder> itemAdapter = getLinkAdapter();
		// Notifications are off so clear and addAll do not each redraw the list; the single
		// notifyDataSetChanged at the end does it.
		itemAdapter.setNotifyOnChange(false);
		itemAdapter.clear();
		itemAdapter.addAll(convertToContentRows(content));
		itemAdapter.notifyDataSetChanged();
	}

	protected List<LinkAdapter.LinkContent> convertToContentRows(List<Link> content) {

		ArrayList<LinkAdapter.LinkContent> result = new ArrayList<LinkAdapter.LinkContent>();
		// A null list gives an empty result; otherwise there is one LinkContent per link, in
		// order.
		if( content != null ) {
			for( int i=0; i<content.size(); i++) {

				Link currentItem = content.get(i);
				LinkAdapter.LinkContent linkContent = new LinkAdapter.LinkContent( currentItem );
				result.add(linkContent);
			}
		}
		return result;
	}

	public void onError( IncrowdException error)
	{
		// On error the failure text becomes the empty text, the list is hidden and any refresh
		// spinner is removed.
		setEmptyText(getString(R.string.error_load_failed));
		showList(false);
		showRefresh(false);

	}


	public static class LinkViewHolderImp extends LinkAdapter.LinkViewHolder  {

		public LinkViewHolderImp(View view ) {
			super(view);
		}

		@Override
		public void populateFrom( Context context, LinkAdapter.LinkContent content, Menu parent, int position) {
			// The row's root view must be a TextView, which the simple text row layout supplies.
			TextView textView = (TextView)getView();
			textView.setText( content.getContent().getTitle() );
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Maps the clicked position to its Link through the adapter and leaves the handling to the
		// presenter.
		Link item = getLinkAdapter().getRowContent(position);
		getPresenter().onClick(item);
	}
}
