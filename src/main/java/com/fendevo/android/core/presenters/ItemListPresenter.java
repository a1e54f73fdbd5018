package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.ui.screens.ItemListScreen;

/**
 * Defines behaviour for an item list presenter
 */
public interface ItemListPresenter<ItemType extends Item> extends ListPresenter<ItemType, ItemListScreen<ItemType>> {

    /**
     * Id of the item to open automatically once the list content arrives; -1 means none.
     */
    int getPendingRouteId();

    boolean hasRoutePending();
}
