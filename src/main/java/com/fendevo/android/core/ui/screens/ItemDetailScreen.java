package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Item;

/**
 * A screen that shows one item and its rendered HTML content
 */
public interface ItemDetailScreen<ItemType extends Item> extends ContentScreen {

    void setItem(ItemType item);

    void setHtmlContent(String htmlContentUri);

    void showLoading();

    void showContent();
}
