/*
 * Keeps a Menu current for one listener. attach registers this watcher with the MenuProvider for
 * update notices and at once requests the menu. Each provider update triggers another fetch, and
 * each successful fetch replaces the held menu and forwards it to the listener. Errors from the
 * fetch callback or from the provider reach the listener only while one is attached. detach clears
 * the listener before unregistering, so a fetch that finishes later still replaces the held menu
 * but notifies no one.
 */
package com.fendevo.android.core.presenters.impl;

import android.support.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;

public class MenuWatcher implements Listener {
    public interface MenuWatchListener {
        void onMenuUpdate(Menu menu);

        void onError(IncrowdException ex);
    }

    MenuProvider mMenuProvider;
    MenuWatchListener mListener;
    Menu mMenu;

    private Callback<Menu> mMenuCallback = new Callback<Menu>() {
        @Override
        public void onSuccess(Menu menu) {
            setMenu(menu);
        }

        @Override
        public void onError(IncrowdException exception) {
            if (mListener != null) {
                mListener.onError(exception);
            }
        }
    };

    public MenuWatcher(@NonNull MenuProvider provider, @NonNull Menu menu) {
        mMenuProvider = provider;
        mMenu = menu;
    }

    public void attach(MenuWatchListener listener) {
        mListener = listener;
        mMenuProvider.addUpdateListener(this);
        updateMenu();
    }

    public void detach() {
        mListener = null;
        mMenuProvider.removeUpdateListener(this);
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
        if (mListener != null) {
            mListener.onMenuUpdate(menu);
        }
    }

    public void updateMenu() {
        // Fetches by the object id of the menu held now, so a menu delivered by an earlier fetch
        // decides the id of the next one.
        mMenuProvider.getMenu(mMenu.getObjectId(), mMenuCallback);
    }

    // Update listener callback
    @Override
    public void onUpdate(DataProvider provider) {
        updateMenu();
    }

    @Override
    public void onError(DataProvider provider, IncrowdException error) {
        if (mListener != null) {
            mListener.onError(error);
        }
    }
}
