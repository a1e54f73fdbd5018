package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Message;

/**
 * Defines behaviour for the message list presenter
 */
public interface MessageListPresenter extends ItemListPresenter<Message> {

    /**
     * The user asked for older messages than the ones shown
     */
    void loadMoreItems();
}
