/*
 * Shows a menu as a list, choosing one of four row styles from the layout extra and binding each
 * child Menu as a MenuContent row. onViewCreated finds the ListView and applies divider and
 * header-image settings before calling super. Super builds the adapter once through createAdapter
 * and passes it to setAdapter, so the ListView must already be assigned by then. The base class
 * later passes loaded menus to convertToContentRows through setMenus. Each styled view holder
 * builds on DefaultMenuViewHolder's title binding and adds a tint, a thumbnail or a subtitle.
 */
package com.fendevo.android.core.ui.fragment.submenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.utils.DrawableUtils;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.fendevo.android.core.ui.adapters.MenuAdapter.MenuContent;

import java.util.ArrayList;
import java.util.List;

public class SubMenuDefaultFragment extends SubMenuFragment<MenuAdapter.MenuContent> {

    /**
     * Reassigned on every onViewCreated; setAdapter and getListView read it, so both need a
     * created view.
     */
    private ListView mListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.list);
        if (mListView == null) {
            // Fails at once when a layout lacks R.id.list, rather than later when setAdapter would
            // use the missing view.
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'R.id.list'");
        }
        mListView.setOnItemClickListener(this);
        // Image-background and thumbnail rows are laid out with no divider between them. Set here,
        // because the adapter, and so createAdapter, is kept when the view is recreated.
        String layoutType = getLayoutExtra();
        if ("list_bg_img".equalsIgnoreCase(layoutType) || "list_thumb".equalsIgnoreCase(layoutType)) {
            mListView.setDividerHeight(0);
        }

        // Optionally show the header image
        ImageView headerImage = (ImageView) view.findViewById(R.id.menu_header_image);
        // The header container is changed only when both a current menu and the header ImageView
        // exist; its visibility then follows whether a drawable with the "submenu_header_" prefix
        // was found.
        if (this.getMenu() != null && headerImage != null) {
            boolean loaded = DrawableUtils.loadMenuDrawable(getActivity(), this.getMenu(), headerImage, "submenu_header_");
            view.findViewById(R.id.menu_header_container).setVisibility(loaded ? View.VISIBLE : View.GONE);
        }

        // Called last, because the base class calls setAdapter, which needs mListView assigned
        // above.
        super.onViewCreated(view, savedInstanceState);
    }


    // INITIALIZATION OF MENU ADAPTER

    @Override
    public MenuAdapter<MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuContent>> createAdapter() {

        MenuAdapter<MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuContent>> adapter ;
        String layoutType = getLayoutExtra();

        // The layout extra is matched ignoring case: "list_bg_img" gives tinted background rows,
        // "list_thumb" thumbnail rows and "list_subt" subtitle rows, and anything else, null
        // included, gives plain title rows.
        if ("list_bg_img".equalsIgnoreCase(layoutType)) {
            adapter = new MenuAdapter<>(getActivity(), R.layout.row_menu_image_background, getMenu(),
                                        TintedBackgroundMenuItemViewHolder.class, new ArrayList<MenuContent>());
        }
        else if ("list_thumb".equalsIgnoreCase(layoutType)) {
            adapter = new MenuAdapter<>(getActivity(), R.layout.row_menu_thumbnail, getMenu(),
                                        ThumbnailMenuItemViewHolder.class, new ArrayList<MenuContent>());
        }
        else if ("list_subt".equalsIgnoreCase(layoutType)){
            adapter = new MenuAdapter<>(getActivity(), R.layout.row_menu_subtitle, getMenu(),
                                        SubTitleMenuItemViewHolder.class, new ArrayList<MenuContent>());
        }
        else {
            adapter = new MenuAdapter<>(getActivity(), R.layout.lib_row_menu, getMenu(),
                                        DefaultMenuViewHolder.class, new ArrayList<MenuContent>());
        }
        return adapter;
    }

    @Override
    public void setAdapter(MenuAdapter<MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuContent>> adapter) {
        // Receives the adapter that the base class creates once and keeps, so a recreated ListView
        // is bound to the same rows.
        mListView.setAdapter(adapter);
    }

    @Override
    protected List<MenuContent> convertToContentRows(List<Menu> menus) {
        // Wraps each Menu in order; a null list yields an empty list, so setMenus then just clears
        // the adapter.
        ArrayList<MenuContent> rows = new ArrayList<>();

        if (menus != null) {
            int count = menus.size();
            for (int i = 0; i < count; i++) {
                rows.add(new MenuContent(menus.get(i)));
            }
        }
        return rows;
    }

    public ListView getListView() {
        return mListView;
    }


    // ROW VIEW HOLDERS

    protected static class DefaultMenuViewHolder extends MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent> {

        /**
         * Holds a title-only row; the three styled holders call this populateFrom first and then
         * bind their extra view.
         */
        private TextView mTitle;

        public DefaultMenuViewHolder(View row) {
            super(row);
            mTitle = (TextView)row.findViewById(R.id.lib_row_menu_title);
        }

        @Override
        public void populateFrom(Context c, MenuAdapter.MenuContent content, Menu parent, int position, boolean rowIsSelected) {
            mTitle.setText(content.getContent().getTitle());
        }
    }


    /**
     * Row whose background image is tinted according to its position, so neighbouring rows get
     * different colours from the same drawable.
     */
    protected static class TintedBackgroundMenuItemViewHolder extends DefaultMenuViewHolder {

        private ImageView mBackgroundImage;

        public TintedBackgroundMenuItemViewHolder(View row) {
            super(row);
            mBackgroundImage = (ImageView)row.findViewById(R.id.lib_row_menu_background);
        }

        @Override
        public void populateFrom(Context c, MenuAdapter.MenuContent content, Menu parent, int position, boolean rowIsSelected) {
            super.populateFrom(c, content, parent, position, rowIsSelected);

            // Cycle through the configured tints by row position
            int[] colorArray = c.getResources().getIntArray(R.array.submenu_image_background_tints);
            // The modulo wraps the position into the tint array, which must not be empty: with 3
            // tints, position 4 uses index 1 and position 5 uses index 2.
            int colorIndex = position % colorArray.length;
            int tint = colorArray[colorIndex];
            // SRC_ATOP paints the tint only where the image has opaque pixels, so the image keeps
            // its transparency.
            mBackgroundImage.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }


    /**
     * Adds a thumbnail loaded from a drawable with the "menu_thumb_" prefix; the found result is
     * not checked, so no fallback is tried.
     */
    protected static class ThumbnailMenuItemViewHolder extends DefaultMenuViewHolder {

        private ImageView mThumbnailImage;

        public ThumbnailMenuItemViewHolder(View row) {
            super(row);
            mThumbnailImage = (ImageView)row.findViewById(R.id.lib_row_menu_thumbnail);
        }

        @Override
        public void populateFrom(Context c, MenuAdapter.MenuContent content, Menu parent, int position, boolean rowIsSelected) {
            super.populateFrom(c, content, parent, position, rowIsSelected);
            DrawableUtils.loadMenuDrawable(c, content.getContent(), mThumbnailImage, "menu_thumb_");
        }
    }


    protected static class SubTitleMenuItemViewHolder extends DefaultMenuViewHolder {

        private TextView mSubtitle;

        public SubTitleMenuItemViewHolder(View row) {
            super(row);
            mSubtitle = (TextView)row.findViewById(R.id.lib_row_menu_subtitle);
        }

        @Override
        public void populateFrom(Context c, MenuAdapter.MenuContent content, Menu parent, int position, boolean rowIsSelected) {
            super.populateFrom(c, content, parent, position, rowIsSelected);
            // A null or empty description clears the subtitle text.
            if (!TextUtils.isEmpty(content.getContent().getDescription())) {
                mSubtitle.setText(content.getContent().getDescription());
            } else {
                mSubtitle.setText("");
            }
        }
    }

}
