package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.MenuApiResponses;

import java.util.List;

/**
 * Process bulk menu JSON objects and perform actions pertaining to menus
 */
public interface MenuProcessor extends DataProcessor {

    /**
     * Process a collection of menu JSON objects into model classes
     * @param menuJsons the JSON objects
     */
    void processMenus(List<MenuApiResponses.MenuJson> menuJsons);

    /**
     * Update the last updated date of a menu
     * @param menuId The ID of the menu
     */
    void updateLastUpdateDate(final Integer menuId);

}
