/*
 * Single-item presenter for messages that only binds the generic single-item presenter to Message
 * and MessageProvider and hands the provider, menu and saved message to it.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.MessageDetailPresenter;

public class MessageSingleItemPresenterImpl extends ItemSingleItemPresenter<Message,MessageProvider> implements MessageDetailPresenter {

    public MessageSingleItemPresenterImpl(MessageProvider provider, Menu menu, Message savedInstance) {
        super(provider, menu, savedInstance);
    }
}
