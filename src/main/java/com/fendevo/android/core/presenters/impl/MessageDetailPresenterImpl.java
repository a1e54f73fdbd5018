/*
 * Message detail presenter that adds no behaviour of its own; it binds the generic item detail
 * presenter to Message and MessageProvider and passes the provider, owning menu and initial
 * message through.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.MessageDetailPresenter;

public class MessageDetailPresenterImpl extends ItemDetailPresenterImpl<Message,MessageProvider> implements MessageDetailPresenter {
    
    public MessageDetailPresenterImpl(
            MessageProvider provider, Menu menu, Message singleItem) {
        super(provider,menu,singleItem);
        
    }

}
