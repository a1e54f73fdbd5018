/*
 * Supplies the message lookup for the shared item processing, which handles saving, attachments,
 * thumbnails, flags and feedback counts.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import android.support.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.MessageApiResponses;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MessageProcessor;
import com.fendevo.android.core.model.Message;

public class MessageProcessorImpl extends ItemProcessorImpl<Message, MessageApiResponses.MessageJson> implements MessageProcessor {

    /**
     * Returns the first stored message with this id, or a new unsaved instance when none exists.
     * Because it never returns null, flag and feedback updates for an unknown id create a message.
     */
    @Override
    @NonNull
    protected Message getItemInternal(final Integer itemId, final CDICStorage storage) {
        final FetchRequest<Message> request = MessageFetchRequests.getItemForId(itemId, getStorage());
        Message message = CollectionUtils.first(request.fetch());
        if(message == null) {
            // Not stored yet, create a new instance
            message = storage.getEntityInstance(Message.class);
        }
        return message;
    }
}
