package com.fendevo.android.core.presenters.impl;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.ui.screens.ItemListScreen;

import java.util.List;

/**
 * Defines a presenter for a list of items
 */
public class ItemListPresenterImpl<ItemType extends Item, ProviderType extends ItemProvider<ItemType>>
        extends ListPresenterImpl<ItemType, ItemListScreen<ItemType>>
        implements ItemListPresenter<ItemType> {


    public static final String TAG = "ItemListPresenter";
    private ProviderType mDataProvider;
    private int mPendingItemId;

    /**
     * Callbacks for the providers dataloading tasks
     */
    private Callback<List<ItemType>> mItemCallback = new Callback<List<ItemType>>() {
        @Override
        public void onSuccess(List<ItemType> data) {
            setContent(data);
        }

        @Override
        public void onError(IncrowdException exception) {
            handleError(exception);
        }
    };


    /**
     * Constructor with default menu provider
     *
     * @param provider           The Item provider that this presenter will use
     * @param menu               The menu item foe which this presenter will be collecting data
     * @param pendingRouteItemId Optional item identifier that should be opened instantly, -1 for none
     */
    public ItemListPresenterImpl(ProviderType provider, Menu menu, int pendingRouteItemId) {
        // The menu provider is taken from the shared DataProviderHolder.
        this(DataProviderHolder.getInstance().get(MenuProvider.class), provider, menu, pendingRouteItemId);
    }

    /**
     * Constructor with explicit Menu provider
     *
     * @param menuProvider       The menu provider responsible for watching menu listUpdates
     * @param provider           The Item provider that this presenter will use
     * @param menu               The menu item foe which this presenter will be collecting data
     * @param pendingRouteItemId Optional item identifier that should be opened instantly, -1 for none
     */
    public ItemListPresenterImpl(MenuProvider menuProvider, ProviderType provider, Menu menu, int pendingRouteItemId) {
        super(menuProvider, menu);
        mDataProvider = provider;
        mPendingItemId = pendingRouteItemId;
    }


    @Override
    public void attachScreen(@NonNull ItemListScreen<ItemType> Screen) {
        super.attachScreen(Screen);
        // The item provider is registered after the parent's attach has run.
        registerProviderForUpdates(mDataProvider);
    }

    public ProviderType getDataProvider() {
        return mDataProvider;
    }

    @Override
    public int getPendingRouteId() {
        return mPendingItemId;
    }

    @Override
    public boolean hasRoutePending() {
        // -1 is the value for no pending route.
        return -1 != mPendingItemId;
    }

    @Override
    protected void reloadContent() {
        getDataProvider().getItemsForMenu(getMenu().getObjectId(), mItemCallback);
    }

    @Override
    protected void onUpdateContent() {
        mDataProvider.loadNewItemsForMenu(getMenu().getObjectId());
        mDataProvider.syncItemFlagsForMenu(getMenu().getObjectId());
    }

    @Override
    protected void setContent(List<ItemType> content) {
        super.setContent(content);
        // Every content delivery retries the route until the item is found and opened.
        if (isScreenAttached() && hasRoutePending()) {
            openPendingRoute();
        }
    }


    /**
     * Extend the base implementation by triggering the load of new data
     * if an item route is pending
     */
    @Override
    public void onMenuUpdate(Menu menu) {
        // While a route is pending, a menu update fetches new items instead of the parent's
        // handling, so the pending item can turn up in the list.
        if (hasRoutePending()) {
            updateContent();
        } else {
            super.onMenuUpdate(menu);
        }
    }

    /**
     * Tries to locate the pending item and starts the detail fragment
     * for the requested item
     */
    protected void openPendingRoute() {
        List<ItemType> items = getContent();

        int n = items.size();
        for (int i = 0; i < n; i++) {
            if (mPendingItemId == items.get(i).getObjectId()) {
                ItemType item = items.get(i);

                DLog.d(TAG, getClass().getSimpleName()+".openPendingRoute() FOUND item:"+item.getObjectId());

                Intent intent = createOpenItemIntent(item);
                // Only items opened through a route carry this extra; clicked items do not.
                intent.putExtra("flag.allow.state.loss", true);
                if (isScreenAttached()) {
                    startFragment(intent);
                    // Cleared only when the fragment was started. If no screen is attached, or the
                    // id is not in the list, the route stays pending for the next delivery.
                    mPendingItemId = -1;
                }

                break;
            }
        }
    }

    /**
     * Creates the intent that will trigger the opening of the item detail page
     */
    protected Intent createOpenItemIntent(ItemType item) {
        Intent intent = new Intent();
        intent.putExtra("incrowd.defines.TYPE",
                getMenu().getType());

        intent.putExtra("incrowd.defines.LAYOUT",
                "_detail");

        intent.putExtra("incrowd.defines.EXTRA_ITEM",
                item);

        intent.putExtra("incrowd.defines.EXTRA_MENU", getMenu());

        return intent;
    }

    /**
     * When an item is clicked, try to utilize the Activity to create the
     * DetailFragment and make it available for presentation
     */
    @Override
    public void onClick(ItemType item) {
        Intent intent = createOpenItemIntent(item);
        // A click leaves any pending route untouched.
        startFragment(intent);
    }
}
