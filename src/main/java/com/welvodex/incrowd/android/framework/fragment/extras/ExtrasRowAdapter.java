/*
 * Binds ExtrasRow items to list views by inflating the given row layout. It caches a wrapper in
 * each view's tag, so recycled views are refilled through populateFrom instead of being inflated
 * again. Subclasses can override newWrapper to supply a different wrapper.
 */
package com.welvodex.incrowd.android.framework.fragment.extras;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ExtrasRowAdapter<T> extends ArrayAdapter<ExtrasRow<T>> {

	private final LayoutInflater mLayoutInflater;

	private int mRowLayout;

	public ExtrasRowAdapter(Activity act, int rowLayoutResId, List<ExtrasRow<T>> entryList) {
		super(act, rowLayoutResId, entryList);
		mLayoutInflater = act.getLayoutInflater();
		mRowLayout = rowLayoutResId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExtrasRow<T> detailRow = getItem(position);
		ExtrasRowWrapper wrapper;
		// A recycled view whose tag is not an ExtrasRowWrapper cannot be refilled, so a fresh view
		// is inflated.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ExtrasRowWrapper) ){
			// The parent supplies the layout parameters, but attachToRoot is false because the
			// list view adds the row itself.
			convertView = mLayoutInflater.inflate(mRowLayout, parent, false);
			wrapper = newWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ExtrasRowWrapper) convertView.getTag();
		}
		wrapper.populateFrom(detailRow);
		return convertView;
	}

	protected ExtrasRowWrapper newWrapper(View row) {
		return new ExtrasRowWrapper(row);
	}
}
