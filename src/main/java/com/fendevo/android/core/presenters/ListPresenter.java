package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ListScreen;

/**
 * Defines base methods that List Views need to implement
 */
public interface ListPresenter<ContentType, ScreenType extends ListScreen<ContentType>> extends Presenter<ScreenType> {

    /**
     * The menu whose content the list shows; the item list fetches items by this menu's object id.
     */
    Menu getMenu();

    /**
     * The user clicked on a list item
     */
    void onClick(ContentType clickedItem);

    /**
     * The user pulled the list or used some other means to trigger an update of the list
     */
    void onRefreshList();
}
