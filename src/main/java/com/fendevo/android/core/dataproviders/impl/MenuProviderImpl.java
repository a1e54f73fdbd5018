/*
 * Serves the menu tree from local storage and triggers menu downloads from the server. start
 * registers a receiver for the menus job callback, so every success or error notifies listeners,
 * and stop unregisters it before the base cleanup. Writes go to storage directly on the calling
 * thread. Reads run as async fetch tasks. Two of them override doInBackground so that symbolic
 * links are resolved on each menu before the callback runs: the sub-menu listing and the parent
 * chain walk.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.db.AsyncFetch;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link MenuProvider} interface to dynamically update data in the background as data sources change.
 *
 */
public class MenuProviderImpl extends BaseProvider implements MenuProvider {

    CallbackReceiver mMenuJobsCallback = new CallbackReceiver() {
        @Override
        public void onSuccess(Intent intent) {
            updateListeners();
        }

        @Override
        public void onError(Intent intent, IncrowdException exception) {
            updateListeners(exception);
        }
    };

    @Override
    public void start(Context context) {
        super.start(context);
        IntentFilter filter = new IntentFilter("api.MenusGetJob.JOB_CALLBACK");
        mMenuJobsCallback.register(context, filter);
    }

    @Override
    public void stop() {
        // Runs before super.stop, which sets the context returned by getContext() to null.
        mMenuJobsCallback.unregister(getContext());
        super.stop();
    }

    @Override
    public String loadMenus() {
        if (!isStarted()) {
            return null;
        }
        return APIServiceHelper.retrieveMenus(getContext());
    }

    @Override
    public void updateMenu(@NonNull Menu menu) {
        // Saves synchronously on the caller's thread and does not notify listeners; only the job
        // broadcast does that.
        getStorage().save(menu);
    }

    @Override
    public void deleteMenu(@NonNull Menu menu) {
        getStorage().delete(menu);
    }

    @Override
    public void bulkUpdate(@NonNull List<Menu> updateList, @NonNull List<Menu> deleteList) {
        CDICStorage storage = getStorage();
        // The saves and deletes share one transaction, which is marked successful only after both
        // calls return, so an exception in either skips the success mark.
        storage.beginTransaction();
        storage.save(updateList);
        storage.delete(deleteList);
        storage.setTransactionSuccessful();
        storage.endTransaction();
    }

    @Override
    public void getAllMenus(final Callback<List<Menu>> callback) {
        startAsyncFetch(MenuFetchRequests.getAllMenus(getStorage()), callback);
    }

    @Override
    public void getRootMenus(Callback<List<Menu>> callback) {
        // Root menus are requested by passing a null parent id to getSubMenus.
        getSubMenus(null, callback);
    }

    @Override
    public void getSubMenus(Integer menuId, Callback<List<Menu>> callback) {
        FetchRequest<Menu> req = MenuFetchRequests.getSubMenus(getStorage(), menuId);
        AsyncFetch<Menu> task = new AsyncFetch<Menu>(req, callback) {
            @Override
            protected List<Menu> doInBackground(Void... params) {
                // The fetch runs first, and each returned menu then goes through resolveSymLink on
                // the same background thread; a null result is returned unchanged.
                List<Menu> result = super.doInBackground(params);
                if (result != null) {
                    CDICStorage storage = getStorage();
                    for (int i = result.size() - 1; i >= 0; i--) {
                        Menu menu = result.get(i);
                        MenuFetchRequests.resolveSymLink(storage, menu);
                    }
                }
                return result;
            }
        };
        startAsyncFetchTask(task);
    }

    @Override
    public void getMenu(Integer menuId, Callback<Menu> callback) {
        // Both getMenu overloads differ only in the request they build and share the private
        // helper below.
        getMenu(callback, MenuFetchRequests.getMenuForId(getStorage(), menuId));
    }

    @Override
    public void getMenu(String stringIdentifier, Callback<Menu> callback) {
        getMenu(callback, MenuFetchRequests.getMenuForStringIdentifier(getStorage(), stringIdentifier));
    }

    private void getMenu(final Callback<Menu> callback, FetchRequest<Menu> request) {
        // Keeps only the first menu of the fetched list; errors are forwarded unchanged.
        startAsyncFetch(request, new Callback<List<Menu>>() {
            @Override
            public void onSuccess(List<Menu> menuList) {
                callback.onSuccess(CollectionUtils.first(menuList));
            }

            @Override
            public void onError(IncrowdException exception) {
                callback.onError(exception);
            }
        });
    }

    @Override
    public void getParentMenus(int menuId, Callback<List<Menu>> callback) {
        // Walks from the given menu up through its parent ids and lists the root first. For
        // example, menu 7 with parent 3, whose parent is null, yields [3, 7]. The result is empty if
        // the id is not found. The parent ids must not form a cycle, or the walk never ends.
        AsyncFetch<Menu> task = new AsyncFetch<Menu>(MenuFetchRequests.getMenuForId(getStorage(), menuId), callback) {
            @Override
            protected List<Menu> doInBackground(Void... params) {
                List<Menu> subMenus = new ArrayList<>();
                CDICStorage storage = getStorage();

                // Only this first lookup uses the task's request built from menuId; each parent is
                // then fetched synchronously with req.fetch() inside the same background call.
                Menu currentMenu = CollectionUtils.first(super.doInBackground(params));
                while (currentMenu != null) {
                    MenuFetchRequests.resolveSymLink(storage, currentMenu);
                    // Inserting at index 0 is what puts the root first, because the walk moves
                    // upward from the starting menu.
                    subMenus.add(0, currentMenu);
                    if (currentMenu.getParentObjectId() != null) {
                        FetchRequest<Menu> req = MenuFetchRequests.getMenuForId(getStorage(), currentMenu.getParentObjectId());
                        currentMenu = CollectionUtils.first(req.fetch());
                    } else {
                        currentMenu = null;
                    }
                }
                return subMenus;
            }
        };
        startAsyncFetchTask(task);
    }
}
