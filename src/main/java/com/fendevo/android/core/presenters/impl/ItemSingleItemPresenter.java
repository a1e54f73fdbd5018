/*
 * On attach, asks the provider for new items for the whole menu. When no item is known, it loads
 * the menu's single item rather than an item by id. Until the provider reports an update or an
 * error, mIsUpdating holds back every error and any null item, so an early empty result does not
 * show an error view.
 */
package com.fendevo.android.core.presenters.impl;

import android.support.annotation.NonNull;

import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

/**
 * Handles the logic of displaying a single item in the detail view. This means that instead of refreshing
 * the item, instead the whole list of items is updated and after the fetch the first item is opened.
 */
public abstract class ItemSingleItemPresenter<ItemType extends Item, ProviderType extends ItemProvider<ItemType>> extends ItemDetailPresenterImpl<ItemType, ProviderType> {

    /**
     * Set to true after attach and cleared by onUpdate or onError; while it is true, handleError
     * drops every error and setItem ignores a null item.
     */
    private boolean mIsUpdating = false;

    public ItemSingleItemPresenter(ProviderType provider, Menu menu, ItemType savedInstance) {
        super(provider, menu, savedInstance);
    }

    @Override
    public void attachScreen(@NonNull ItemDetailScreen<ItemType> screen) {
        super.attachScreen(screen);

        mIsUpdating = true;
        getItemProvider().loadNewItemsForMenu(getMenu().getObjectId());
    }

    @Override
    protected void reloadItem() {
        ItemType item = getItem();
        if (item == null) {
            getItemProvider().getSingleItemMenu(getMenu().getObjectId(), mGetItemCallback);
        } else {
            getItemProvider().getItem(item.getObjectId(), mGetItemCallback);
        }
    }

    @Override
    public void setItem(ItemType item) {
        // A null previous item marks the first load, so the feedback count is requested then and
        // not on later reloads of the same item.
        ItemType oldItem = getItem();
        //Be cautious that it is not a reloaded item
        if (oldItem == null && item != null && true == item.isFeedbackReadEnabled()) {
            getItemProvider().loadFeedbackCount(item.getObjectId());
        }

        if (item != null) {
            super.setItem(item);
        } else if(!mIsUpdating) {
            handleError(new IncrowdException(ErrorCodes.APP_ITEM_NOT_AVAILABLE, "No item found..."));
        }
    }

    @Override
    public void onUpdate(DataProvider dataProvider) {
        // Clearing the flag before the inherited reload lets a missing item or an error from that
        // reload reach the screen.
        mIsUpdating = false;
        super.onUpdate(dataProvider);
    }

    @Override
    public void onError(DataProvider dataProvider, IncrowdException exception) {
        mIsUpdating = false;
        super.onError(dataProvider, exception);
    }

    @Override
    public void handleError(IncrowdException exception) {
        if (!mIsUpdating) {
            super.handleError(exception);
        }
    }
}
