/*
 * Binds item rows to view holders. ContentAdapter inflates or reuses each row and its holder, then
 * populate hands the holder the adapter's context, the parent menu fixed at construction, and the
 * row's content wrapper.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;

import java.util.List;

/**
 * Base Adapter for Item lists.
 */
public class ItemAdapter<I extends Item, C extends ContentAdapter.Content<I>, VH extends ItemAdapter.ItemViewHolder<C>> extends ContentAdapter<I, C, VH> {
	private final Menu mParentMenu;
	
	public ItemAdapter(Context context, int layout, Menu parentMenu, List<C> items, Class<? extends VH> viewHolder) {
		super(context, layout, viewHolder, items);
		mParentMenu = parentMenu;
	}

	@Override
	public void populate(C row, VH rowHolder, int position) {
		rowHolder.populateFrom(getContext(), mParentMenu, row);
	}

	public static abstract class ItemViewHolder<C> extends ViewHolder {
		/**
		 * ContentAdapter creates holders by reflection through a constructor that takes one View,
		 * so every subclass must declare one.
		 */
		public ItemViewHolder(View row) {
			super(row);
		}
		
		public abstract void populateFrom(Context c, Menu menu, C row);
	}

}
