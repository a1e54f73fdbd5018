/*
 * Base class for detail screens that show a list of definitions as rows. Each row is filled with
 * the value the subclass's extras map holds under that definition's key. On resume, a background
 * task fetches the definitions through the subclass's reloadDefinitionsAsync. When it completes,
 * setDetailDefinitions stores them and reloadUi replaces the old row views with fresh ones. The
 * resolver maps each definition to a row class by the type names registered in onCreate. Pausing
 * cancels the task and drops the reference, so its result is discarded and the next resume starts
 * a new load.
 */
package com.welvodex.incrowd.android.framework.fragment.extras;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.extras.rows.BooleanDetailRow;
import com.welvodex.incrowd.android.framework.fragment.extras.rows.DetailRow;
import com.welvodex.incrowd.android.framework.fragment.extras.rows.DetailRowResolver;
import com.welvodex.incrowd.android.framework.fragment.extras.rows.TextDetailRow;
import com.welvodex.incrowd.android.framework.fragment.extras.rows.TitleDetailRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ExtrasDetailFragment<T extends ExtrasDefinition> extends ContentFragment {

	protected static final String TAG = "DynamicDetailsFragment";

	private List<T> mDefinitions = null;
	/**
	 * Only views added by reloadUi are tracked, so a reload removes these and leaves any other
	 * children of the container in place.
	 */
	private List<View> mDetailRows = new ArrayList<View>();
	private ScrollView mDetailScroller = null;
	private LinearLayout mDetailContainer = null;
	private LoadDefinitionsTask mLoadTask = null;
	/**
	 * Subclasses can register more types through registerRowType after calling super.onCreate.
	 */
	private DetailRowResolver mDetailRowResolver = new DetailRowResolver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every built-in type except bool and header gets a plain text row.
		registerRowType("type_unknown", TextDetailRow.class);
		registerRowType("string", TextDetailRow.class);
		registerRowType("email", TextDetailRow.class);
		registerRowType("phone", TextDetailRow.class);
		registerRowType("url", TextDetailRow.class);
		registerRowType("text", TextDetailRow.class);
		registerRowType("bool", BooleanDetailRow.class);
		registerRowType("header", TitleDetailRow.class);
		registerRowType("lat_long", TextDetailRow.class);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailScroller = (ScrollView)view.findViewById(R.id.dynamic_details_scroller);
		mDetailContainer = (LinearLayout)view.findViewById(R.id.dynamic_details_container);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadDefinitionAsync();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLoadDefinitionAsync();
	}

	protected void loadDefinitionAsync() {
		// While a task is outstanding, further calls start nothing, so overlapping resumes cannot
		// run two loads.
		if(mLoadTask == null) {
			mLoadTask = new LoadDefinitionsTask();
			mLoadTask.execute();
		}
	}

	protected void stopLoadDefinitionAsync() {
		if(mLoadTask != null) {
			// cancel(false) lets a running fetch finish, but the cancelled state keeps its result
			// from reaching setDetailDefinitions. Clearing the field lets the next resume start a
			// new task.
			mLoadTask.cancel(false);
			mLoadTask = null;
		}
	}

	protected abstract List<T> reloadDefinitionsAsync(CDICStorage storage);
	protected abstract Map<String, String> getExtrasMap();

	public void setDetailDefinitions(List<T> definitions) {
		mDefinitions = definitions;
		reloadUi();
	}

	public List<T> getDetailDefinitions() {
		return mDefinitions;
	}

	protected void registerRowType(String type, Class<? extends DetailRow> rowClazz) {
		mDetailRowResolver.register(type, rowClazz);
	}

	/**
	 * Requires the container from onViewCreated and non-null definitions, which holds when it is
	 * reached through setDetailDefinitions after a load.
	 */
	protected void reloadUi() {
		for(View view : mDetailRows) {
			mDetailContainer.removeView(view);
		}
		mDetailRows.clear();

		Map<String, String> extras = getExtrasMap();

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		List<T> definitions = getDetailDefinitions();
		for(T definition : definitions) {
			DetailRow row = mDetailRowResolver.resolve(definition);
			// A definition whose key is absent from the extras map gets a null value.
			row.setValue(extras.get(definition.getKey()));
			View view = row.getView(inflater, mDetailContainer);
			mDetailRows.add(view);
			mDetailContainer.addView(view);
		}
	}

	/**
	 * Runs a task to gather the definition objects on a background thread.
	 * Upon completion the fragment's existing definitions will be set and the
	 * UI reloaded
	 */
	private class LoadDefinitionsTask extends AsyncTask<Void, Void, List<T>> {

		@Override
		protected List<T> doInBackground(Void... params) {
			// Runs on the background thread with the fragment's managed object store cast to the
			// app's storage type.
			return reloadDefinitionsAsync((CDICStorage) getMOS());
		}

		@Override
		protected void onPostExecute(List<T> definitions) {
			// A task cancelled by onPause never applies its result, because the fragment may no
			// longer be showing.
			if(!isCancelled()) {
				setDetailDefinitions(definitions);
			}
		}
	}
}
