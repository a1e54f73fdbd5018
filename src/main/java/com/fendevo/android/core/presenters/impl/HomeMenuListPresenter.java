/*
 * Presents the home menu list and makes sure it contains a settings entry. Each list passed to
 * setMenus is copied. If none of its menus has the settings type, a settings menu built from app
 * resources is inserted, and the extended list is passed on to the base menu presenter.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Context;
import android.content.res.Resources;

import com.welvodex.incrowd.android.framework.R;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the home menu screen. This MenuPresenter will add a settings
 * menu to the dynamic list of menus.
 *
 */
public class HomeMenuListPresenter extends MenuListPresenterImpl {

    private Context mContext;

    public HomeMenuListPresenter(Context context, MenuProvider menuProvider) {
        super(menuProvider, null);
        mContext = context;
    }

    protected Resources getResources() {
        return mContext.getResources();
    }

    @Override
    protected void setMenus(List<Menu> menus) {
        // The incoming list itself is never modified, since the settings menu goes into this copy.
        List<Menu> extendedList = new ArrayList<>(menus);
        boolean hasSettings = false;
        for (Menu menu : extendedList) {
            // The type match ignores case, and a null type simply does not match.
            if ("settings".equalsIgnoreCase(menu.getType())) {
                hasSettings = true;
            }
        }

        if (!hasSettings) {
            Menu settingsMenu = Menu.customMenu(
                    mContext.getString(R.string.menu_settings_title),
                    "settings",
                    "default",
                    "settings",
                    mContext.getResources().getInteger(R.integer.menu_settings_weight)
            );

            saveAdd(extendedList, settingsMenu);
        }

        super.setMenus(extendedList);
    }

    /**
     * The weight is used as the insertion index, clamped to 0..size so that add cannot throw; for
     * example, weight 10 with 3 menus inserts at index 3, and weight -2 inserts at index 0.
     */
    protected static void saveAdd(List<Menu> menus, Menu menuToAdd) {
        int index = menuToAdd.getWeight();
        if (index < 0) {
            index = 0;
        } else if (index > menus.size()) {
            index = menus.size();
        }

        menus.add(index, menuToAdd);
    }
}
