package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.JsonObjects;
import com.fendevo.android.core.api.MenuApiResponses;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MenuProcessor;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Process bulk menu JSON objects and perform actions pertaining to menus
 */
public class MenuProcessorImpl extends BaseProcessor implements MenuProcessor {

    /**
     * Full replace: every stored menu absent from the list is deleted. An empty list deletes all
     * menus, and a null list changes nothing.
     */
    @Override
    public void processMenus(final List<MenuApiResponses.MenuJson> list) {
        if (list != null) {
            CDICStorage storage = getStorage();
            final int count = list.size();
            final List<Menu> deleteMenuList = MenuFetchRequests.getAllMenus(storage).fetch();
            final List<Menu> saveMenuList = new ArrayList<>(list.size());
            final List<JsonObjects.JsonThumbnail> thumbnails = new ArrayList<>();
            MenuApiResponses.MenuJson jsonObj;
            int deleteCount;
            Menu menu;
            Menu m;

            for (int i = 0; i < count; i++) {
                jsonObj = list.get(i);
                menu = null;
                // Read before the inner loop. The loop must break right after removing an element,
                // otherwise j would run past the shrunken list.
                deleteCount = deleteMenuList.size();

                // Take the stored menu matching this JSON object off the delete list; menus left on it
                // aren't present in the supplied batch and will be deleted from the storage layer.
                for (int j = 0; j < deleteCount; j++) {
                    m = deleteMenuList.get(j);
                    // A duplicate id in the JSON no longer finds its menu, which was already taken
                    // off the list, so a second new instance is created.
                    if (m.getObjectId().equals(jsonObj.id)) {
                        menu = m;
                        deleteMenuList.remove(m);
                        break;
                    }
                }

                if (menu == null) {
                    menu = storage.getEntityInstance(Menu.class);
                }
                jsonObj.updateModel(menu);

                // If there was a thumbnail, put it in the queue to be saved after the menus
                if (jsonObj.thumbnail != null) {
                    thumbnails.add(jsonObj.thumbnail);
                }

                DLog.d(TAG, this.getClass().getSimpleName() + ".processMenus() menu:" + menu);
                saveMenuList.add(menu);

            }

            // apply changes to the storage layer
            DataProviderHolder.getInstance().get(MenuProvider.class).bulkUpdate(saveMenuList, deleteMenuList);

            // Save all collected thumbnails
            ThumbnailProcessorImpl.saveThumbnails(storage, thumbnails);
        }
    }

    /**
     * Stamps a new last-updated date on the delivered menu and writes it back. A null menu or an
     * error leaves the date unchanged.
     */
    Callback<Menu> mNewUpdateDateMenuCallback = new Callback<Menu>() {

        @Override
        public void onSuccess(Menu menu) {
            if (menu != null) {
                menu.newLastUpdatedDate(); // side effect!
                final MenuProvider provider = DataProviderHolder.getInstance().get(MenuProvider.class);
                provider.updateMenu(menu); // update the menu for which we just updated the last updated date in the storage layer
            }
        }

        @Override
        public void onError(IncrowdException exception) {
        }
    };

    @Override
    public void updateLastUpdateDate(final Integer menuId) {
        // The date is set in the callback, whenever the provider delivers the menu.
        DataProviderHolder.getInstance().get(MenuProvider.class).getMenu(menuId, mNewUpdateDateMenuCallback);
    }
}
