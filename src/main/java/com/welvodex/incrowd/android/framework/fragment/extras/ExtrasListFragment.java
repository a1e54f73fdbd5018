/*
 * Base class for searchable lists of extras models that belong to the menu passed in the
 * arguments. A loader keyed by the menu's object id runs the subclass's fetch request and passes
 * the results to populateList. populateList sorts them by the menu's group-by key and then by
 * title, builds rows with section headers and shows them through the list adapter. The search menu
 * item switches between this adapter and a separate search adapter. Expanding it starts a search,
 * and each query change runs a background fetch whose sorted, unsectioned results fill the search
 * adapter. Collapsing the item or pausing the fragment restores the list adapter.
 */
package com.welvodex.incrowd.android.framework.fragment.extras;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectLoader;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.ExtrasModel;
import com.welvodex.incrowd.android.framework.fragment.ContentListFragment;
import com.welvodex.incrowd.android.framework.utils.SearchViewHelper;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ExtrasListFragment<T extends ExtrasModel> extends ContentListFragment {

	public static final String TAG = "ExtrasListFragment";

	/**
	 * Nulls sort first. For example, (null, "b") gives -1, ("b", null) gives 1 and (null, null)
	 * gives 0. Otherwise strings compare ignoring case, so "alice" comes before "Bob".
	 */
	protected static Comparator<String> NULL_SAFE_COMPARATOR =new Comparator<String>() {
		public int compare(String lhs, String rhs) {
			return ((lhs == null) ^ (rhs == null)) ? ((lhs == null) ? -1: 1): (lhs == null)? 0: lhs.compareToIgnoreCase(rhs);
		}
	};

	private Menu mMenu = null;
	private MenuItem mSearchMenu = null;
	private SearchView mSearchView = null;
	private SearchAsyncTask mSearchTask = null;
	private ExtrasRowAdapter<T> mListAdapter = null;
	private ExtrasRowAdapter<T> mSearchAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenu = (Menu)getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
		setHasOptionsMenu(true);

		// A refresh is requested only on first creation, not on restore from saved state, and only
		// when the menu reports itself outdated.
		if(savedInstanceState == null && true == mMenu.isMenuOutdated()) {
			refreshData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// reloadData restarts the loader under this same id, so the existing loader is replaced
		// rather than a second one added.
		getLoaderManager().initLoader(getMenu().getObjectId(), null, mLoaderCallbacks);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume picks up changes stored while the fragment was away.
		reloadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ending the search here means the full list is showing when the fragment resumes.
		stopSearch();
	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		// Setup search
		SearchViewHelper helper = onSearchViewConstruction();
		// With the default null helper there is no search item, so mSearchMenu stays null and back
		// presses are never consumed here.
		if(helper!= null) {
			mSearchMenu = helper.createSearchView(getActivity(), menu);
			mSearchMenu.setOnActionExpandListener(mSearchExpandListener);
			mSearchView = (SearchView)mSearchMenu.getActionView();
			mSearchView.setOnQueryTextListener(mSearchTextListener);
		}
	}

	@Override
	public boolean onBackItemSelected() {
		// collapseActionView reports true only when it actually collapsed an expanded search view,
		// so back is consumed just in that case.
		return collapseSearchView();
	}

	@Override
	public boolean onBackPressed() {
		return collapseSearchView();
	}

	protected Menu getMenu() {
		return mMenu;
	}

	@Override
	public String getTitle() {
		// The long title is preferred, with the short title as fallback, and the result is null
		// when there is no menu.
		return getMenu() == null ? null : (getMenu().getTitleLong() != null ? getMenu().getTitleLong() : getMenu().getTitle());
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		// The item is read from whichever adapter is current, so positions resolve correctly in
		// search results too.
		ExtrasRow<T> row = (ExtrasRow<T>) parent.getAdapter().getItem(position);
		showExtrasDetails(row.getContent());
	}

	/**
	 * Restarts the loader to reload the list data
	 */
	public void reloadData() {
		getLoaderManager().restartLoader(getMenu().getObjectId(), null, mLoaderCallbacks);
	}

	/*	 List Functions	*/

	/**
	 * Sorts the objects, creates rows for them and sets an ExtrasRowAdapter for the fragment
	 */
	protected void populateList(List<T> originalList) {
		String titleField = getTitleField();
		String sectionKey = getMenu().getGroupBy();
		
		List<T> sortedList = sortList(originalList, sectionKey, titleField);
		List<ExtrasRow<T>> rows = createRows(sortedList, sectionKey, titleField);

		if(mListAdapter == null) {
			mListAdapter = new ExtrasRowAdapter<T>(getActivity(), R.layout.row_details, rows);
		} else {
			// Turning off automatic notification stops clear and addAll from each firing a change,
			// so one notifyDataSetChanged covers the whole swap.
			mListAdapter.setNotifyOnChange(false);
			mListAdapter.clear();
			mListAdapter.addAll(rows);
			mListAdapter.notifyDataSetChanged();
		}
		// While search results are showing, the refreshed list waits off screen until stopSearch
		// or an empty query swaps it back.
		if(mSearchAdapter == null || getListAdapter() != mSearchAdapter) {
			setListAdapter(mListAdapter);
		}
	}

	protected void setListAdapter(ExtrasRowAdapter<T> adapter) {
		// The swap and showList happen only on a real change, so repeated calls with the current
		// adapter do nothing.
		if(adapter != getListAdapter()) {
			super.setListAdapter(adapter);
			showList(true);
		}
	}

	public SearchViewHelper onSearchViewConstruction() {
		return null;
	}

	/**
	 * Called when the user starts a search. Subclasses can override onStartSearch to set the empty view text
	 */
	public void startSearch() {
		if(mSearchTask != null) {
			// A pending search is cancelled before the empty text changes, so stale results cannot
			// arrive after the search restarts.
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		onStartSearch();
	}
	public void onStartSearch() {
		setEmptyText(getString(R.string.menu_search_empty));
	}

	public void performSearch(String searchQuery) {
		// An empty query shows the full list again without running a fetch.
		if(TextUtils.isEmpty(searchQuery)) {
			if(mSearchTask != null) {
				mSearchTask.cancel(true);
				mSearchTask = null;
			}
			setListAdapter(mListAdapter);
		} else {
			if(mSearchTask != null) {
				mSearchTask.cancel(true);
				mSearchTask = null;
			}

			// A new task is created for each query because an AsyncTask can execute only once.
			mSearchTask = new SearchAsyncTask();
			mSearchTask.execute(searchQuery);
		}
	}

	/**
	 * Called if the user ends a search query to restore the list to the state it used to be in.
	 */
	public void stopSearch() {
		if(mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
			// Clearing the query also fires the text listener, which treats the empty query like
			// this method does and shows the list adapter.
			mSearchView.setQuery(null, true);
		}
		if(mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		setListAdapter(mListAdapter);
		onStopSearch();
	}
	public void onStopSearch() {
		setEmptyText(getString(R.string.listview_empty));
	}

	private void onSearchFinished(List<T> searchResults) {
		String titleField = getTitleField();
		// A null section key sorts the search results by title only and gives them no headers.
		List<T> sortedList = sortList(searchResults, null, titleField);
		List<ExtrasRow<T>> rows = createRows(sortedList, null, titleField);

		if(mSearchAdapter == null) {
			mSearchAdapter = new ExtrasRowAdapter<T>(getActivity(), R.layout.row_details, rows);
		} else {
			mSearchAdapter.setNotifyOnChange(false);
			mSearchAdapter.clear();
			mSearchAdapter.addAll(rows);
			mSearchAdapter.notifyDataSetChanged();
		}
		setListAdapter(mSearchAdapter);
	}

	protected boolean collapseSearchView() {
		return (mSearchMenu != null) ? mSearchMenu.collapseActionView() : false;
	}

	protected List<T> sortList(List<T> list, final String sectionKey, final String titleField) {
		final boolean sectionsEnabled = !TextUtils.isEmpty(sectionKey);
		// Sorting a copy leaves the caller's list in its loaded order.
		List<T> copy = new ArrayList<T>(list);

		Collections.sort(copy, new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				int compare = 0;
				if(sectionsEnabled) {
					// The section key decides first, and the title breaks ties. For example,
					// ("B","x") sorts after ("A","z").
					compare = NULL_SAFE_COMPARATOR.compare(lhs.valueForKey(sectionKey), rhs.valueForKey(sectionKey));
				}

				if(compare == 0) {
					compare = NULL_SAFE_COMPARATOR.compare(lhs.valueForKey(titleField), rhs.valueForKey(titleField));
				}
				return compare;
			}
		});

		return copy;
	}

	public List<ExtrasRow<T>> createRows(List<T> objects, String sectionKey, String titleField) {
		final boolean sectionsEnabled = !TextUtils.isEmpty(sectionKey);

		// previousHeader starts as "", so the first row shows its header unless its section value
		// is exactly "". For sections A, A, B, showHeader comes out true, false, true.
		String header ="", previousHeader = "";
		List<ExtrasRow<T>> rows = new ArrayList<ExtrasRow<T>>(objects.size());
		for(T model : objects) {
			if(sectionsEnabled) {
				header = model.valueForKey(sectionKey);
			}
			// With sections disabled, header stays "" and no row shows a header.
			ExtrasRow<T> row = new ExtrasRow<T>(model, header, model.valueForKey(titleField), sectionsEnabled && !TextUtils.equals(header, previousHeader) );

			rows.add(row);
			previousHeader = header;
		}
		return rows;
	}

	/**
	 * Creates a fetch request for the objects of the generic type in the managed object store
	 */
	public abstract FetchRequest<T> createFetchRequest(CDICStorage storage);
	public abstract FetchRequest<T> createSearchFetchRequest(CDICStorage storage, String searchQuery);
	protected abstract void refreshData();
	public abstract String getTitleField();
	public abstract void showExtrasDetails(T item);

	/**
	 * Asyncronously runs a search job to avoid UI blocking as a result of a heavy search process
	 */
	private class SearchAsyncTask extends AsyncTask<String, Void, List<T>> {

		@Override
		protected List<T> doInBackground(String... queries) {
			// Only the first query is used, and it is fetched synchronously on the background
			// thread.
			FetchRequest<T> request = createSearchFetchRequest((CDICStorage) getMOS(), queries[0]);
			return request.fetch();
		}

		@Override
		protected void onPostExecute(List<T> list) {
			// Results of a task cancelled by a newer query or by stopSearch are dropped.
			if(!isCancelled()) {
				onSearchFinished(list);
			}
		}
	}

	SearchView.OnQueryTextListener mSearchTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			performSearch(query);
			// Only a submit hides the keyboard; typing keeps it open while results update.
			KeyboardUtils.hideKeyboard(mSearchView);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			performSearch(newText);
			return true;
		}
	};

	MenuItem.OnActionExpandListener mSearchExpandListener = new MenuItem.OnActionExpandListener() {
		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {
			startSearch();
			return true; // Return true to expand action view
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {
			stopSearch();
			return true; // Return true to collapse action view
		}
	};

	private LoaderManager.LoaderCallbacks<List<T>> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<T>> () {

		@Override
		public Loader<List<T>> onCreateLoader(int id, Bundle args) {
			// The request is built against the application's storage rather than the fragment's
			// getMOS.
			FetchRequest<T> request = createFetchRequest(LibraryApp.getCurrent().getStorage());
			return new ManagedObjectLoader<T>(getActivity(), request);
		}

		@Override
		public void onLoadFinished(Loader<List<T>> loader, List<T> people) {
			// Each load result, including those after restartLoader, repopulates the list.
			populateList(people);
		}

		@Override
		public void onLoaderReset(Loader<List<T>> loader) {
			// Unused
		}
	};
}
