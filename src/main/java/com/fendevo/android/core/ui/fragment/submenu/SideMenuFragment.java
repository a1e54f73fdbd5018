/*
 * Shows a side navigation list that reuses the default list fragment but uses its own layout, row
 * layout and presenter. Clicked items go to the host activity instead of opening a new fragment.
 * The host must implement OnMenuSelectedListener, because onAttach casts the activity and fails at
 * once otherwise. A click first marks the row checked in both the list view and the adapter. The
 * base click path then resolves the Menu and calls onMenuItemClick, which this class sends to the
 * listener.
 */
package com.fendevo.android.core.ui.fragment.submenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.utils.DrawableUtils;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.presenters.impl.SideMenuListPresenter;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.fendevo.android.core.ui.adapters.MenuAdapter.MenuContent;
import com.fendevo.android.core.ui.adapters.MenuAdapter.MenuViewHolder;

import java.util.ArrayList;

public class SideMenuFragment extends SubMenuDefaultFragment {

    /**
     * Set from the host activity in onAttach and called on every menu click.
     */
    OnMenuSelectedListener mMenuSelectedListener;

    public interface OnMenuSelectedListener {
        void onMenuSelected(Menu selectedMenu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mMenuSelectedListener = (OnMenuSelectedListener)activity;
        }
        catch (ClassCastException e) {
            // Rethrown with the activity's class name, so a host that lacks the interface fails at
            // attach time with a clear message rather than at the first click.
            throw new ClassCastException(activity.getClass().getSimpleName() + " does not implement OnMenuSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_fragment_side_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated, which looks up the list view; before that call
        // getListView returns null.
        getListView().setEmptyView(view.findViewById(R.id.list_empty_view));
    }

    @Override
    public MenuListPresenter createPresenter() {
        return new SideMenuListPresenter(getActivity(), DataProviderHolder.getInstance().get(MenuProvider.class));
    }

    @Override
    public MenuAdapter<MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuContent>> createAdapter() {
        // Passes null where the other adapters pass getMenu(); rows start empty and are filled
        // when the presenter calls setMenus.
        return new MenuAdapter<>(getActivity(), R.layout.lib_row_side_menu, null,
                SlideMenuItemViewHolder.class, new ArrayList<MenuContent>());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is recorded in the list and the adapter before super runs, so the
        // highlight is in place when super hands the item on to the listener.
        getListView().setItemChecked(position, true);
        getMenuAdapter().setSelectedRow(position);
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public void onMenuItemClick(Menu item) {
        mMenuSelectedListener.onMenuSelected(item);
    }

    @Override
    public String getTitle() {
        return getString(R.string.side_menu_title);
    }

    /**
     * Binds a side-menu row as a title plus an icon loaded with the "tab_" prefix; unlike the grid
     * cell, it tries no thumbnail fallback when no drawable is found.
     */
    protected static class SlideMenuItemViewHolder extends MenuViewHolder<MenuContent> {

        private TextView mTitle;
        private ImageView mIcon;

        public SlideMenuItemViewHolder(View row) {
            super(row);
            mTitle = (TextView)row.findViewById(R.id.lib_row_side_menu_title);
            mIcon = (ImageView)row.findViewById(R.id.lib_row_side_menu_icon);
        }

        @Override
        public void populateFrom(Context c, MenuContent content, Menu parent, int position, boolean rowIsSelected) {
            mTitle.setText(content.getContent().getTitle());
            DrawableUtils.loadMenuDrawable(c, content.getContent(), mIcon, "tab_");
        }
    }
}
