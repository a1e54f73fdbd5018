/*
 * Message list presenter that takes all list handling from the generic item list presenter and
 * only defines how more messages are requested.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.MessageListPresenter;

public class MessageListPresenterImpl extends ItemListPresenterImpl<Message,MessageProvider> implements MessageListPresenter {

    public MessageListPresenterImpl(
            MessageProvider provider, Menu menu,
            int nextRouteItem) {
        super(provider,menu,nextRouteItem);
        
    }

    @Override
    public void loadMoreItems() {
        // Asks the message provider for further items of the menu this presenter was built with,
        // keyed by that menu's object id; nothing is returned here.
        getDataProvider().loadMoreItemsForMenu(getMenu().getObjectId());
    }

}
