/*
 * Shows a menu as a grid: it inflates a GridView layout, binds each child Menu as one cell and
 * opens the tapped item through the base click handling. onViewCreated must find R.id.grid before
 * calling super, because super immediately passes the adapter to setAdapter, which uses mGrid.
 * Unlike the list fragment, it has a single cell style and does not look at the layout extra.
 */
package com.fendevo.android.core.ui.fragment.submenu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.utils.DrawableUtils;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.fendevo.android.core.ui.adapters.MenuAdapter.MenuContent;

import java.util.ArrayList;
import java.util.List;

public class SubMenuGridFragment extends SubMenuFragment<MenuContent> {

    private GridView mGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_fragment_menu_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mGrid = (GridView) view.findViewById(R.id.grid);
        if (mGrid == null) {
            // Fails at once when a layout lacks R.id.grid, rather than later when setAdapter would
            // use the missing view.
            throw new RuntimeException("Your content must have a GridView whose id attribute is 'R.id.grid'");
        }
        mGrid.setOnItemClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }


    // INITIALIZATION OF MENU ADAPTER

    @Override
    public MenuAdapter<MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuContent>> createAdapter() {
        // Every cell uses lib_grid_item and SubMenuGridViewHolder, whatever the layout extra says.
        return new MenuAdapter<>(getActivity(), R.layout.lib_grid_item, getMenu(),
                                 SubMenuGridViewHolder.class, new ArrayList<MenuContent>());
    }

    @Override
    public void setAdapter(MenuAdapter<MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuContent>> adapter) {
        mGrid.setAdapter(adapter);
    }

    @Override
    protected List<MenuContent> convertToContentRows(List<Menu> menus) {
        // Same mapping as the list variant: one MenuContent per Menu in order, and an empty list
        // for null input.
        ArrayList<MenuContent> rows = new ArrayList<>();

        if (menus != null) {
            int count = menus.size();
            for (int i = 0; i < count; i++) {
                rows.add(new MenuContent(menus.get(i)));
            }
        }

        return rows;
    }


    // ROW VIEW HOLDERS

    protected static class SubMenuGridViewHolder extends MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent> {

        private ImageView mIcon;

        public SubMenuGridViewHolder(View row) {
            super(row);
            mIcon = (ImageView)row.findViewById(R.id.lib_grid_item_image);
        }

        @Override
        public void populateFrom(Context c, MenuAdapter.MenuContent content, Menu parent, int position, boolean rowIsSelected) {
            // Tries a drawable with the "menu_sq_" prefix first, and only when none is found falls
            // back to the menu's own thumbnail.
            boolean found = DrawableUtils.loadMenuDrawable(c, content.getContent(), mIcon, "menu_sq_");
            if (!found) {
                DrawableUtils.loadMenuThumbnail(content.getContent(), mIcon);
            }
        }
    }
}
