/*
 * Displays a list of links, each wrapped in a LinkContent so the shared ContentAdapter row
 * recycling can unwrap it. For every row, populate forwards the context, the wrapper, the parent
 * menu fixed at construction and the row position to the holder, which fills the view.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;

import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;

import java.util.List;

/**
 * Links Adapter
 */
public class LinkAdapter<VH extends LinkAdapter.LinkViewHolder> extends ContentAdapter<Link, LinkAdapter.LinkContent, VH> {
	private final Menu mParentMenu;

	public LinkAdapter(Context c, int layout, Menu parentMenu, Class<? extends VH> viewHolder, List<LinkContent> objects) {
		super(c, layout, viewHolder, objects);
		mParentMenu = parentMenu;
	}
	
	@Override
	public void populate(LinkContent row, VH rowHolder, int position) {
		rowHolder.populateFrom(getContext(), row, mParentMenu, position);
	}
	
	public static abstract class LinkViewHolder extends ViewHolder {
		public LinkViewHolder(View row) {
			super(row);
		}
		
		public abstract void populateFrom(Context c, LinkContent row, Menu parentMenu, int position);
	}
	
	/**
	 * Plain wrapper around one Link; getContent returns exactly the object given to the
	 * constructor, null included.
	 */
	public static class LinkContent implements Content<Link> {
		private Link content;
		public LinkContent(Link menu) {
			this.content = menu;
		}
		@Override
		public Link getContent() {
			return content;
		}
	}

}
