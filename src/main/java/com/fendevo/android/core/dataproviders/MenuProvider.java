/*
 * Declares menu access on top of the provider lifecycle. loadMenus returns a String, while the
 * getters deliver their menus through a Callback instead of returning them. updateMenu, deleteMenu
 * and bulkUpdate take non-null Menu arguments.
 */
package com.fendevo.android.core.dataproviders;

import android.support.annotation.NonNull;

import com.fendevo.android.core.model.Menu;

import java.util.List;

public interface MenuProvider extends DataProvider {
    /**
     * Loads the menus.
     */
    public String loadMenus();

    public void getRootMenus(final Callback<List<Menu>> callback);

    public void getSubMenus(final Integer parentId, final Callback<List<Menu>> callback);

    public void getMenu(final Integer menuId, final Callback<Menu> callback);

    public void getMenu(String menuStringIdentifier, Callback<Menu> callback);

    public void getAllMenus(Callback<List<Menu>> callback);

    /**
     * Unlike the other lookups, parentId is a primitive int here, so callers cannot pass null.
     */
    public void getParentMenus(int parentId, final Callback<List<Menu>> callback);

    public void updateMenu(@NonNull Menu menu);

    public void deleteMenu(@NonNull Menu menu);

    public void bulkUpdate(@NonNull List<Menu> menus, @NonNull List<Menu> toCleanup);
}
