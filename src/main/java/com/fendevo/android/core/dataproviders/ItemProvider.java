package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Item;

import java.util.List;

/**
 * ItemType is bounded by Item, so one interface serves each item model with callbacks typed to
 * that model.
 */
public interface ItemProvider<ItemType extends Item> extends DataProvider {
    /**
     * Load the item with the given itemId.
     * @param itemId The ID of a CDIC object that is an {@link Item} (EG, Message/Event/etc).
     * @param callback The object that will provide the callback interface (Possibly a UI Fragment)
     */
    public void getItem(final Integer itemId, final Callback<ItemType> callback);

    /**
     * Load a list of CDIC objects that are items that reside within the given menuId
     * @param menuId The ID of the menu in which the items are contained.
     * @param callback The object that will provide the callback interface (Possibly a UI Fragment)
     */
    public void getItemsForMenu(final Integer menuId, final Callback<List<ItemType>> callback);

    /**
     * Used for displaying a single {@link Item} instead of a list of {@link Item}s.
     */
    public void getSingleItemMenu(final Integer menuId, final Callback<ItemType> callback);

    /**
     * Load new items for the given menu.
     */
    public String loadNewItemsForMenu(final Integer menuId);

    /**
     * The read flag is passed explicitly, so the same call marks an item read or unread.
     */
    public String markItemAsRead(final Integer menuId, final Integer itemId, final boolean isRead);

    public String markItemAsOpened(final Integer menuId, final Integer itemId);

    public String loadFeedbackCount(final Integer itemId);

    public String syncItemFlagsForMenu(final Integer menuId);

}
