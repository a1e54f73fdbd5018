package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

/**
 * Defines base methods that all Detail views need to offer
 */
public interface ItemDetailPresenter<ItemType extends Item> extends Presenter<ItemDetailScreen<ItemType>> {

    /**
     * The menu the item belongs to; markItemAsOpened passes this menu's object id along with the
     * item's.
     */
    Menu getMenu();

    /**
     * May be null until a presenter without a saved item has fetched one.
     */
    ItemType getItem();

    /**
     * Marks the current item as opened within its menu
     */
    void markItemAsOpened();

    /**
     * Is executed when the user wants to go to the feedback screen or write some new feedback
     *
     * @param focusFeedbackInput set to TRUE if the keyboard is to be shown instantly
     */
    void onGotoFeedback(boolean focusFeedbackInput);
}
