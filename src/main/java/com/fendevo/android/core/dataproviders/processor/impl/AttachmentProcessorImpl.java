/*
 * Syncs the stored attachments of one item with the attachment list from that item's JSON, inside
 * one storage transaction. Each JSON attachment is matched to a stored row by hash, or created,
 * then filled in and tied to the item. Stored attachments of the item that were not matched are
 * deleted. Ones marked for offline use are handed to the attachment controller for download.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.attachment.AttachmentController;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.welvodex.incrowd.android.framework.services.api.JsonObjects;

import java.util.ArrayList;
import java.util.List;

public class AttachmentProcessorImpl {

    /**
     * Private constructor: the class only offers a static helper.
     */
    private AttachmentProcessorImpl(){

    }

    static void processAttachments(final CDICStorage storage,
                                   final Integer itemId,
                                   final List<JsonObjects.JsonAttachment> jsonAttList) {
        // A null list leaves the item's attachments untouched, while an empty list deletes all of
        // them.
        if(jsonAttList != null) {
            storage.beginTransaction();
            try {
            final int count = jsonAttList.size();
            final List<Attachment> saveList = new ArrayList<>(count);
            // Starts as every stored attachment of the item; each reused one is taken off, so what
            // remains after the loop is no longer in the JSON and gets deleted.
            final List<Attachment> obsoleteList = Attachment.getAttachmentsForItemId(storage, itemId);
            JsonObjects.JsonAttachment jsonAttachment;
            Attachment att;
            for (int i = 0; i < count; i++) {
                jsonAttachment = jsonAttList.get(i);
                // An existing attachment with this hash is reused. Rows are keyed by hash and item,
                // so saving it under this item leaves another item's row with the same hash alone.
                att = Attachment.getAttachmentWithHash(jsonAttachment.hash, storage);
                if (att == null) {
                    att = storage.getEntityInstance(Attachment.class);
                    att.hash = jsonAttachment.hash;
                }
                att.offlineAvailable = jsonAttachment.offline_available;
                att.originalFilename = jsonAttachment.filename;
                att.mimeType = jsonAttachment.mimeType;
                att.itemId = itemId;
                obsoleteList.remove(att);
                saveList.add(att);

                // Check if we need to download this offline
                if (true == att.offlineAvailable) {
                    // The download is requested inside the loop, before the rows are saved and the
                    // transaction is marked successful.
                    AttachmentController.getInstance().downloadAttachment(LibraryApp.getCurrent(), att);
                }
            }

            storage.delete(obsoleteList);
            storage.save(saveList);
            storage.setTransactionSuccessful();
            } finally {
                storage.endTransaction();
            }
        }
    }

}
