package com.welvodex.android.cdac.managedobjectstorage;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a FetchRequest off the UI thread and caches the last list, so a restart can deliver that
 * list without fetching again.
 */
public class ManagedObjectLoader<T extends ManagedObject> extends AsyncTaskLoader<List<T>> {

	private FetchRequest<T> mFetchRequest	= null;
	private List<T>			mLastData		= null;

	public ManagedObjectLoader(Context context, FetchRequest<T> fetchRequest) {
		super(context);
		mFetchRequest = fetchRequest;

	}

	protected List<T> fetchData() {
		return mFetchRequest.fetch();
	}

	/**
	 * load the data
	 */
	@Override
	public List<T> loadInBackground() {
		List<T> l = fetchData();

		if (l == null) {
			MOSLog.log(MOSLog.VERBOSE, getClass(), "loadInBackground", "list is null!");
		}
		return l;
	}

	/**
	 * When the load is finished deliver the result the UI Thread
	 */
	@Override
	public void deliverResult(List<T> data) {
		// Make sure we are not reset
		if (true == isReset()) {
			// After a reset, results are dropped and the cache is left empty.
			return;
		}

		// save old result
		List<T> old = mLastData;

		// save new result
		mLastData = data;

		// Now deliver the result
		ArrayList<T> res;
		if (mLastData == null) {
			res = new ArrayList<T>(0);
		}
		else {
			// Delivers a copy, so a receiver can change its list without touching the cache. A
			// null fetch is delivered as an empty list.
			res = new ArrayList<T>(mLastData);
		}

		if (true == isStarted()) {
			super.deliverResult(res);
		}

		// Remove the old release its resources
		onReleaseResources(old);
	}

	/** Start the loading process on the UI thread */
	@Override
	protected void onStartLoading() {
		// We have data cached
		if (mLastData != null) {
			// Cached data is delivered at once. A new load is forced only when content changed or
			// nothing is cached yet.
			deliverResult(mLastData);
		}
		// data has changed load new data
		if (true == takeContentChanged() || mLastData == null) {

			forceLoad();
		}
	}

	/** called from the ui thread to stop the loading of data */
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(List<T> old) {
		super.onCanceled(old);
		// Release any resource held by the data
		onReleaseResources(old);
	}

	/** Reset the load remove all backed data **/
	@Override
	protected void onReset() {
		super.onReset();
		// Shutdown loader to be sure
		onStopLoading();

		// Free any resources held by the loader data
		if (mLastData != null) {
			onReleaseResources(mLastData);
		}
		// An empty cache makes the next start fetch again.
		mLastData = null;
	}

	protected void onReleaseResources(List<T> old) {

	}

}
