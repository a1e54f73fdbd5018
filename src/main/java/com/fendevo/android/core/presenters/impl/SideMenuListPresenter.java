/*
 * Side-menu variant of the home menu list presenter that skips menu preloading and may add a home
 * entry to the list before the parent class receives it.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Context;

import com.welvodex.incrowd.android.framework.R;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link com.fendevo.android.core.presenters.impl.HomeMenuListPresenter} for the side menu; injects
 * a home entry when configured and none is present
 *
 * @see com.fendevo.android.core.presenters.impl.HomeMenuListPresenter
 */
public class SideMenuListPresenter extends HomeMenuListPresenter {
    public SideMenuListPresenter(Context context, MenuProvider provider) {
        super(context, provider);
    }

    @Override
    public void preloadMenu(Menu menu) {
        // Do Nothing.
    }

    @Override
    protected void setMenus(List<Menu> menus) {
        // Works on a copy, so the caller's list is left unchanged when a home entry is added.
        List<Menu> extendedList = new ArrayList<>(menus);
        boolean found = false;
        // The loop does not stop at the first match; a menu counts as home when its type is
        // submenu and its layout is home, both compared ignoring case.
        for (Menu m : extendedList) {
            if ("submenu".equalsIgnoreCase(m.getType()) && "home".equalsIgnoreCase(m.getLayout())) {
                found = true;
            }
        }
        // The entry is added only if no home menu was found and the menu_home_inject boolean
        // resource is true; its title and weight are read from resources.
        if (!found && true == getResources().getBoolean(R.bool.menu_home_inject)) {
            Menu menu = Menu.customMenu(
                    getResources().getString(R.string.menu_home_title),
                    "submenu",
                    "home",
                    "home",
                    getResources().getInteger(R.integer.menu_home_weight));
            saveAdd(extendedList, menu);
        }
        super.setMenus(extendedList);
    }
}
