package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Message;

public interface MessageProvider extends ItemProvider<Message> {
    /**
     * Load older items for the given menu.
     */
    public String loadMoreItemsForMenu(final Integer menuId);
}
