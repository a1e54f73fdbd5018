/*
 * Base for list screens. It keeps the current list, the menu shown through a MenuWatcher, and the
 * data providers whose notifications trigger a reload. Subclasses supply two steps:
 * onUpdateContent starts a provider load, and reloadContent reads the stored data back and hands
 * it to setContent. The flags mIsUpdating and mRefreshing mark a load in progress. They are set by
 * updateContent or onRefreshList and cleared when any registered provider reports an update or an
 * error. While they are set, empty results and errors are held back, so the screen keeps its
 * loading state or its current content.
 */
package com.fendevo.android.core.presenters.impl;

import android.support.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ListPresenter;
import com.fendevo.android.core.ui.screens.ListScreen;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPresenterImpl<ContentType, ScreenType extends ListScreen<ContentType>>
        extends BaseContentPresenter<ScreenType>
        implements ListPresenter<ContentType, ScreenType>, Listener, MenuWatcher.MenuWatchListener {

    public static final String TAG = "ItemListPresenter";

    private MenuWatcher mMenuWatcher;
    private List<DataProvider> mDataProviders;
    private List<ContentType> mContent;
    private boolean mRefreshing;
    private boolean mIsUpdating;

    public ListPresenterImpl(MenuProvider menuProvider, Menu menu) {
        mMenuWatcher = new MenuWatcher(menuProvider, menu);
        mDataProviders = new ArrayList<>();
        // The menu provider is always the first registered provider, so its updates also cause a
        // reload.
        mDataProviders.add(menuProvider);
    }

    @Override
    public void attachScreen(@NonNull ScreenType screen) {
        super.attachScreen(screen);
        mMenuWatcher.attach(this);
        addUpdateListeners();
        showLoading();
        if (mContent != null && !mContent.isEmpty()) {
            // A copy is passed because setContent clears mContent before adding the new items;
            // passing mContent itself would empty the list.
            setContent(new ArrayList<>(mContent));
        } else {
            mContent = new ArrayList<>();
        }
        // Runs on every attach, even with cached content, so the screen is refreshed from the
        // providers.
        reloadContent();
    }

    @Override
    public void detachScreen() {
        removeUpdateListeners();
        mMenuWatcher.detach();
        super.detachScreen();
    }

    public void registerProviderForUpdates(DataProvider provider) {
        mDataProviders.add(provider);
        // Providers registered while detached start listening on the next attach, through
        // addUpdateListeners.
        if (isScreenAttached()) {
            provider.addUpdateListener(this);
        }
    }

    private void addUpdateListeners() {
        for (int i = 0, k = mDataProviders.size(); i < k; ++i) {
            mDataProviders.get(i).addUpdateListener(this);
        }
    }

    private void removeUpdateListeners() {
        for (int i = 0, k = mDataProviders.size(); i < k; ++i) {
            mDataProviders.get(i).removeUpdateListener(this) ;
        }
    }

    @Override
    public void onRefreshList() {
        mRefreshing = true;
        updateContent();
    }

    protected void updateContent() {
        mIsUpdating = true;
        onUpdateContent();
        showLoading();
    }

    protected abstract void onUpdateContent();

    protected void showLoading() {
        if (isScreenAttached()) {
            // The refresh variant is shown only for a user refresh over an existing list; an empty
            // list gets the full loading state.
            boolean isRefreshing = mRefreshing && !mContent.isEmpty();
            getScreen().showLoading(isRefreshing);
        }
    }

    protected abstract void reloadContent();

    protected void setContent(List<ContentType> content) {
        mContent.clear();
        mContent.addAll(content);
        if (isScreenAttached()) {
            getScreen().setContent(mContent);
            // An empty result during an update keeps the loading state; the list is shown as empty
            // only once no update is pending.
            if (!mContent.isEmpty() || !mIsUpdating) {
                getScreen().showContent();
            }
        }
    }

    protected List<ContentType> getContent() {
        return mContent;
    }

    @Override
    public Menu getMenu() {
        return mMenuWatcher.getMenu();
    }

    @Override
    public void onMenuUpdate(Menu menu) {
        // Outdated-menu notifications are ignored while a load is already running, so the watcher
        // cannot start a second load.
        if (!mIsUpdating && !mRefreshing  && menu.isMenuOutdated()) {
            updateContent();
        }
    }

    @Override
    public void onError(IncrowdException exception) {
        handleError(exception);
    }

    @Override
    public void handleError(IncrowdException exception) {
        // Errors reach the screen only when no load is pending and the list is empty; otherwise
        // the existing content stays visible.
        boolean screenEmpty = !mIsUpdating && true == mContent.isEmpty();
        if (screenEmpty) {
            super.handleError(exception);
        }
    }

    @Override
    public void onUpdate(DataProvider provider) {
        mRefreshing = false;
        mIsUpdating = false;
        reloadContent();
    }

    @Override
    public void onError(DataProvider provider, IncrowdException exception) {
        mRefreshing = false;
        mIsUpdating = false;
        handleError(exception);
    }
}
