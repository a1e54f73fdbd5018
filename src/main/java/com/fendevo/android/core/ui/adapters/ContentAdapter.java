package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvodex.android.cdac.utils.DLog;

import java.util.List;

/**
 * Content Adapter.
 * Deals with a Content of any type based on the "Content" interface.
 * For any type of "Parent" element it will make sure the actual type is unwrapped for the RowHolder.
 * This will work for any type of extra information needed for an item as well, as long as the content interface
 * is used.
 * 
 * NOTE: It is recommended to not use this class, but instead use the LinkAdapter/ItemAdapter/MenuAdapter.
 * 
 *
 * @param <T> Original Content Type like Item, Link etc
 * @param <C> Parent Content Element
 * @param <VH> ViewHolder
 */
public abstract class ContentAdapter<T, C extends ContentAdapter.Content<T>, VH extends ContentAdapter.ViewHolder>  extends ArrayAdapter<C> {

	/**
	 * Holder class whose exact type marks a recycled row as reusable by this adapter.
	 */
	private final Class<? extends ViewHolder> mClazzWrapper;
	private final int mLayoutId;
	private LayoutInflater mLayoutInflater;



	/**
	 * The holder class must declare a constructor that takes a single View, because getView()
	 * creates holders through it.
	 */
	public ContentAdapter(Context context, int layout, Class<? extends VH> rowHolder, List<C> objects) {
		super(context, layout, objects);
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutId = layout;
		mClazzWrapper = rowHolder;
	}

	public T getRowContent(int position) {
		C row = getItem(position);
		return row.getContent();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		VH wrapper = null;
		// Reuse a recycled row only if its tag holds a holder of exactly this class; otherwise
		// inflate a new row.
		if((null == convertView) || (null == convertView.getTag()) || (!mClazzWrapper.equals(convertView.getTag().getClass()))) {
			// attachToRoot is false because the list adds the returned row to the parent itself.
			convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
			try {
				@SuppressWarnings("unchecked")
				VH tmp = (VH) mClazzWrapper.getDeclaredConstructor(View.class).newInstance(convertView);
				wrapper = tmp;
			} catch (Exception e) {
				// If the holder cannot be built, the error is logged and rethrown.
				DLog.e("RowAdapter", "RowAdapter.getView()", e);
				throw new IllegalStateException("Cannot create row holder " + mClazzWrapper.getName(), e);
			}
			convertView.setTag(wrapper);
		} else
			wrapper = (VH)convertView.getTag();

		C row = getItem(position);
		populate(row, wrapper, position);

		return convertView;
	}
	
	/**
	 * Called for every row shown, new or recycled, so it must set every view state it uses.
	 */
	public abstract void populate(C row, VH rowHolder, int position);
	
	public static abstract class ViewHolder {
		View mView;
		public ViewHolder(View row) {
			mView = row;
		}
		public View getView() {
			return mView;
		}
	}

	public interface Content<T> {
		T getContent();
	}

}
