/*
 * Lists either the root menus or the submenus of a parent menu, and keeps the last list between
 * attaches. Each load result passes through processMenus, which starts background loads for the
 * content of outdated menus of known types before handing the list to the screen. Any update from
 * the menu provider repeats the load. Errors from a load go to handleError, while errors reported
 * through the provider listener are only logged.
 */
package com.fendevo.android.core.presenters.impl;

import android.support.annotation.NonNull;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.ui.screens.MenuListScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuListPresenterImpl extends BaseContentPresenter<MenuListScreen> implements MenuListPresenter, Listener {

    private MenuProvider mDataProvider;
    private Menu mParentMenu;
    private List<Menu> mMenus;

    public MenuListPresenterImpl(MenuProvider menuProvider, Menu parentMenu) {
        mDataProvider = menuProvider;
        mParentMenu = parentMenu;
    }

    @Override
    public void attachScreen(@NonNull MenuListScreen screen) {
        super.attachScreen(screen);
        mDataProvider.addUpdateListener(this);
        if (mMenus != null && !mMenus.isEmpty()) {
            // A copy is passed because setMenus clears mMenus before adding; passing the field
            // itself would leave the list empty.
            setMenus(new ArrayList<>(mMenus));
        } else {
            mMenus = new ArrayList<>();
        }
        // Always fetches again, so cached menus are shown only until the fresh list arrives.
        reloadData();
    }

    @Override
    public void detachScreen() {
        mDataProvider.removeUpdateListener(this);
        super.detachScreen();
    }

    protected void reloadData() {
        if (mParentMenu == null) {
            // A null parent selects the top level.
            mDataProvider.getRootMenus(mMenuCallback);
        } else {
            mDataProvider.getSubMenus(mParentMenu.getObjectId(), mMenuCallback);
        }
    }

    private Callback<List<Menu>> mMenuCallback = new Callback<List<Menu>>() {
        @Override
        public void onSuccess(List<Menu> data) {
            if (data == null) {
                // A null result is treated as an empty list, so processMenus and setMenus always
                // get a list and the screen is cleared.
                data = Collections.emptyList();
            }
            processMenus(data);
        }

        @Override
        public void onError(IncrowdException exception) {
            handleError(exception);
        }
    };

    protected void processMenus(List<Menu> menuList) {
        final int count = menuList.size();
        for (int i = 0; i < count; ++i) {
            final Menu menu = menuList.get(i);
            preloadMenu(menu);
        }
        setMenus(menuList);
    }

    public void preloadMenu(Menu menu) {
        // Only outdated menus are preloaded. The type match ignores case, and types other than
        // message, calendar and link get no preload. Message and calendar menus load new items and
        // sync item flags, while link menus only load their links; for example, a menu typed
        // "Calendar" uses the EventProvider.
        if (menu.isMenuOutdated()) {
            String menuType = menu.getType();
            if ("message".equalsIgnoreCase(menuType)) {
                MessageProvider provider = getProvider(MessageProvider.class);
                provider.loadNewItemsForMenu(menu.getObjectId());
                provider.syncItemFlagsForMenu(menu.getObjectId());
            } else  if ("calendar".equalsIgnoreCase(menuType)) {
                EventProvider provider = getProvider(EventProvider.class);
                provider.loadNewItemsForMenu(menu.getObjectId());
                provider.syncItemFlagsForMenu(menu.getObjectId());
            } else  if ("link".equalsIgnoreCase(menuType)) {
                LinkProvider provider = getProvider(LinkProvider.class);
                provider.loadLinksForMenu(menu.getObjectId());
            }
        }
    }

    protected <T extends DataProvider> T getProvider(Class<T> clazz) {
        // Looks providers up by class in the shared DataProviderHolder registry; the method is
        // protected, so subclasses can override the lookup.
        return DataProviderHolder.getInstance().get(clazz);
    }

    protected void setMenus(List<Menu> menus) {
        mMenus.clear();
        mMenus.addAll(menus);

        // The list is stored even while detached, so the next attach can show it at once.
        if (isScreenAttached()) {
            getScreen().setMenus(mMenus);
        }
    }

    @Override
    public void onUpdate(DataProvider provider) {
        // Reloads on a notification from any provider this presenter listens to; only the menu
        // provider is registered here.
        reloadData();
    }

    @Override
    public void onError(DataProvider provider, IncrowdException exception) {
        // Provider errors are logged only and never reach the screen.
        DLog.e(TAG, getClass().getSimpleName()+".onError() Not handling:", exception);
    }
}
