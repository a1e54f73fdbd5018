/*
 * Lists menus and tracks one selected row. ContentAdapter handles row recycling, and populate
 * tells each holder whether its position equals the stored selection so the holder can mark the
 * current menu.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;

import com.fendevo.android.core.model.Menu;

import java.util.List;

/**
 * Menu Adapter
 */
public class MenuAdapter<C extends MenuAdapter.MenuContent, VH extends MenuAdapter.MenuViewHolder<C>> extends ContentAdapter<Menu, C, VH> {
	private final Menu mParentMenu;
	/**
	 * Starts at -1, which matches no row position, so no row is marked until setSelectedRow is
	 * called.
	 */
	private int mSelectedRow = -1;

	public MenuAdapter(Context c, int layout, Menu parentMenu, Class<? extends VH> viewHolder, List<C> objects) {
		super(c, layout, viewHolder, objects);
		mParentMenu = parentMenu;
	}

	public void setSelectedRow(int rowNumber) {
		mSelectedRow = rowNumber;
		// Refreshing the list makes the visible rows repopulate, so both the previously selected
		// row and the new one redraw.
		notifyDataSetChanged();
	}

	public int getSelectedRow() {
		return mSelectedRow;
	}

	@Override
	public void populate(C row, VH rowHolder, int position) {
		// With mSelectedRow 2, only the holder at position 2 receives true.
		rowHolder.populateFrom(getContext(), row, mParentMenu, position, (mSelectedRow == position));
	}

	public static abstract class MenuViewHolder<C> extends ViewHolder {
		public MenuViewHolder(View row) {
			super(row);
		}

		public abstract void populateFrom(Context c, C row, Menu parentMenu, int position, boolean currentMenu);
	}

	public static class MenuContent implements Content<Menu> {
		private Menu content;
		public MenuContent(Menu menu) {
			this.content = menu;
		}
		@Override
		public Menu getContent() {
			return content;
		}
	}

}
