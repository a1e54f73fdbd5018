package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Message;

/**
 * Defines behaviour for the message detail presenter
 */
public interface MessageDetailPresenter extends ItemDetailPresenter<Message> {
}
