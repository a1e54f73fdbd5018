/*
 * Builder that creates a search menu item with a configured SearchView as its action view. A
 * factory sets the defaults, chained setters store resource ids and flags, and createSearchView
 * reads them all at once to add the item to a menu. It styles the SearchView's inner text field,
 * background plate and close button, which it finds by their framework id names. Ids left at the
 * NOT_SET sentinel are skipped, so each styling step applies only when its value was set. The
 * exceptions are the title, icon, action flags and IME options, which are used without that check.
 */
package com.welvodex.incrowd.android.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;

public class SearchViewHelper
{
    /**
     * Sentinel for fields that hold a resource id. createSearchView skips optional styling whose
     * field still holds it.
     */
    private static int NOT_SET = -1;

    private int mMenuItemTitle;
    private int mMenuItemIcon;
    private int mMenuItemIconTint;
    private int mMenuItemActionFlags;
    private int mImeOptions;
    private boolean mIconified;
    private boolean mSubmitButtonEnabled;
    private int mQueryHint;
    private boolean mHideHintSearchIcon;
    private int mQueryColor;
    private int mQueryHintColor;
    private int mCloseIconTint;
    private int mBackgroundColor;
    private int mCloseIcon;
    private int mBackgroundDrawable;

    /**
     * Sets the required title and icon, shows the item if there is room as a collapsible action
     * view, starts the view iconified and uses the search IME action. No query hint is set.
     */
    public static SearchViewHelper newSearchViewItem(int pMenuItemTitle, int pMenuItemIcon)
    {
        return new SearchViewHelper().
                setMenuItemTitle(pMenuItemTitle).
                setMenuItemIcon(pMenuItemIcon).
                setMenuItemActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW).
                setIconified(true).
                setSearchImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Adds framework colors and a clear icon on top of newSearchViewItem. hideHintSearchIcon has
     * no effect here unless the caller also sets a query hint with setQueryHint.
     */
    public static SearchViewHelper styledSearchViewItem(int pMenuItemTitle)
    {
        return newSearchViewItem(pMenuItemTitle, R.drawable.ic_menu_search).
                setMenuIconTintColorResource(R.color.actionbar_search_icon_tint_color).
                setBackgroundColorResource(R.color.actionbar_search_background_color).
                setCloseIconResource(R.drawable.ic_menu_clear).
                setCloseIconTintColorResource(R.color.actionbar_search_close_tint_color).
                setQueryColorResource(R.color.actionbar_search_text_color).
                setQueryHintColorResource(R.color.actionbar_search_hint_color).
                hideHintSearchIcon(true);
    }


    /**
     * Private, so instances come only from the two factories. Every id starts as NOT_SET and every
     * flag as false.
     */
    private SearchViewHelper()
    {
        mMenuItemTitle          = NOT_SET;
        mMenuItemIcon           = NOT_SET;
        mMenuItemIconTint       = NOT_SET;
        mMenuItemActionFlags    = NOT_SET;
        mImeOptions             = NOT_SET;
        mIconified              = false;
        mSubmitButtonEnabled    = false;
        mQueryHint              = NOT_SET;
        mHideHintSearchIcon     = false;
        mQueryColor             = NOT_SET;
        mQueryHintColor         = NOT_SET;
        mCloseIconTint          = NOT_SET;
        mBackgroundColor        = NOT_SET;
        mCloseIcon              = NOT_SET;
        mBackgroundDrawable     = NOT_SET;
    }

    /**
     * Builds the menu item and its SearchView and returns the item, already added to pMenu. The
     * title and icon ids are used without a NOT_SET check, so both must be set; the factories
     * always set them.
     */
    public MenuItem createSearchView(Context pContext, Menu pMenu)
    {
        //------------------- The search menu item
        Resources resources     = pContext.getResources();
        // The int is taken as a string resource id for the item title.
        MenuItem searchItem     = pMenu.add(mMenuItemTitle);
        Drawable menuIcon       = resources.getDrawable(mMenuItemIcon);
        if(NOT_SET != mMenuItemIconTint && null != menuIcon)
        {
            int iconColor = resources.getColor(mMenuItemIconTint);
            // SRC_ATOP paints the tint color over the icon's opaque pixels only, so the icon keeps
            // its shape.
            menuIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
        searchItem.setIcon(menuIcon);
        searchItem.setShowAsActionFlags(mMenuItemActionFlags);

        //------------------- The search view itself
        SearchView searchView   = new SearchView(pContext);
        // true starts the search view collapsed to its icon.
        searchView.setIconifiedByDefault(mIconified);
        searchView.setImeOptions(mImeOptions);
        searchView.setSubmitButtonEnabled(mSubmitButtonEnabled);
        if(NOT_SET != mQueryHint)
        {
            searchView.setQueryHint(resources.getString(mQueryHint));
        }


        // --------- The actual search text input view
        TextView searchInputView = findView(searchView, resources, "android:id/search_src_text", TextView.class);
        if(null != searchInputView)
        {
            if(NOT_SET != mQueryColor)
            {
                searchInputView.setTextColor(resources.getColor(mQueryColor));
            }
            if(NOT_SET != mQueryHintColor)
            {
                searchInputView.setHintTextColor(resources.getColor(mQueryHintColor));
            }
            // The hint string is put straight on the inner text field. This only happens when a
            // hint resource is set, so hideHintSearchIcon alone does nothing.
            if((true == mHideHintSearchIcon) && (NOT_SET != mQueryHint))
            {
                searchInputView.setHint(resources.getString(mQueryHint));
            }
        }

        // -------- Custom background
        ViewGroup searchBackground = findView(searchView, resources, "android:id/search_plate", ViewGroup.class);
        if(null != searchBackground)
        {
            // A background color wins over a background drawable. When both are set, the drawable
            // is never used.
            if(NOT_SET != mBackgroundColor)
            {
                searchBackground.setBackgroundColor(resources.getColor(mBackgroundColor));
            }
            else if(NOT_SET != mBackgroundDrawable)
            {
                searchBackground.setBackgroundResource(mBackgroundDrawable);
            }
        }

        // --------- Custom close icon
        ImageView closeButton = findView(searchView, resources, "android:id/search_close_btn", ImageView.class);
        if(null != closeButton)
        {
            // The close icon tint is only applied together with a close icon, so setting a tint
            // alone changes nothing.
            if(NOT_SET != mCloseIcon)
            {
                Drawable closeIcon = resources.getDrawable(mCloseIcon);
                if(NOT_SET != mCloseIconTint && null != closeIcon)
                {
                    int closeIconColor = resources.getColor(mCloseIconTint);
                    closeIcon.setColorFilter(closeIconColor, PorterDuff.Mode.SRC_ATOP);
                }
                closeButton.setImageDrawable(closeIcon);
            }
        }

        // The SearchView is attached as the item's action view only after all styling is done.
        searchItem.setActionView(searchView);

        return searchItem;
    }

    // Looks up an internal view of the SearchView by its resource name, returning null if it is missing or of another type
    private static <T extends View> T findView(SearchView pSearchView, Resources pResources, String pIdentifier, Class<T> pClass)
    {
        // The identifier is in full "android:id/name" form, so no separate type or package is
        // passed.
        int id = pResources.getIdentifier(pIdentifier, null, null);
        View view = pSearchView.findViewById(id);
        // isInstance is false for null, so a missing view gives null and the cast below only runs
        // on a matching type.
        if (pClass.isInstance(view))
        {
            return (T) view;
        }
        return null;
    }

    /**
     * Each setter only stores its value and returns this for chaining. Values are read at
     * createSearchView, so later calls replace earlier ones, factory defaults included.
     */
    public SearchViewHelper setMenuItemTitle(int pTitle)
    {
        mMenuItemTitle = pTitle;
        return this;
    }

    public SearchViewHelper setMenuItemIcon(int pIcon)
    {
        mMenuItemIcon = pIcon;
        return this;
    }

    public SearchViewHelper setMenuItemActionFlags(int pActionFlags)
    {
        mMenuItemActionFlags = pActionFlags;
        return this;
    }

    public SearchViewHelper setMenuIconTintColorResource(int pColor)
    {
        mMenuItemIconTint = pColor;
        return this;
    }

    /**
     * Used only when no background color is set; styledSearchViewItem sets one.
     */
    public SearchViewHelper setBackgroundDrawableResource(int pDrawable)
    {
        mBackgroundDrawable = pDrawable;
        return this;
    }

    public SearchViewHelper setBackgroundColorResource(int pColor)
    {
        mBackgroundColor = pColor;
        return this;
    }

    public SearchViewHelper setCloseIconResource(int pIcon)
    {
        mCloseIcon = pIcon;
        return this;
    }

    public SearchViewHelper setCloseIconTintColorResource(int pColor)
    {
        mCloseIconTint = pColor;
        return this;
    }

    /**
     * Takes a string resource id. Setting it also lets hideHintSearchIcon take effect.
     */
    public SearchViewHelper setQueryHint(int pHint)
    {
        mQueryHint = pHint;
        return this;
    }

    public SearchViewHelper setQueryColorResource(int pColor)
    {
        mQueryColor = pColor;
        return this;
    }

    public SearchViewHelper setQueryHintColorResource(int pColor)
    {
        mQueryHintColor = pColor;
        return this;
    }

    public SearchViewHelper setSearchImeOptions(int pIMEOptions)
    {
        mImeOptions = pIMEOptions;
        return this;
    }

    public SearchViewHelper enableSubmitButton(boolean pEnabled)
    {
        mSubmitButtonEnabled = pEnabled;
        return this;
    }

    /**
     * Only has an effect when a query hint resource is set as well.
     */
    public SearchViewHelper hideHintSearchIcon(boolean pHide)
    {
        mHideHintSearchIcon = pHide;
        return this;
    }

    public SearchViewHelper setIconified(boolean pIconified)
    {
        mIconified = pIconified;
        return this;
    }
}
