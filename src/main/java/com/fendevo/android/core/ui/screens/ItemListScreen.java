package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Item;

/**
 * A screen that shows a list of items
 */
public interface ItemListScreen<ItemType extends Item> extends ListScreen<ItemType> {
}
