package com.fendevo.android.core.dataproviders.processor.impl;

import android.support.annotation.NonNull;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.JsonObjects;
import com.fendevo.android.core.api.ItemApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.ItemProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuProcessor;
import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Processor of batches with items
 */
public abstract class ItemProcessorImpl<
        ItemType extends Item,
        JsonType extends ItemApiResponses.ItemJson>
        extends BaseProcessor
        implements ItemProcessor<JsonType> {

    @Override
    public void processItems(final Integer menuId, final Integer beforeId, final List<JsonType> jsonItems, final boolean moreAvailable) {
        // A null batch changes nothing and leaves the menu's last-updated date alone. An empty
        // batch still opens a transaction and updates that date.
        if (jsonItems != null) {

            final CDICStorage storage = getStorage();
            storage.beginTransaction();
            try {
            final int count = jsonItems.size();
            final List<ItemType> itemsToUpdate = new ArrayList<>(count);
            final List<JsonObjects.JsonThumbnail> thumbnailsToSave = new ArrayList<>();
            JsonType jsonObj;
            ItemType item;

            // Process all the supplied JSON objects individually
            // important to note is that the model classes are not written to the storage layer yet, we're first
            // going to collect a bunch of them and then flush them all at once
            for (int i = 0; i < count; i++) {
                jsonObj = jsonItems.get(i);
                // Never null: the subclass returns either the stored item or a new unsaved
                // instance.
                item = getItemInternal(jsonObj.id, storage);
                jsonObj.updateModel(item); // Update the model based on the JSON object contents

                // If there was a thumbnail, put it in the queue to be saved after the items
                if (jsonObj.thumbnail != null) {
                    thumbnailsToSave.add(jsonObj.thumbnail);
                }

                // process the attachments for this item
                AttachmentProcessorImpl.processAttachments(storage, item.getObjectId(), jsonObj.attachments);

                DLog.d(TAG, this.getClass().getSimpleName() + ".handleCollection() Processed item:" + item);
                itemsToUpdate.add(item);
            }

            // We're going to write all the modified and/or created items to the storage layer all at once
            storage.save(itemsToUpdate);

            // Save all collected thumbnails
            ThumbnailProcessorImpl.saveThumbnails(storage, thumbnailsToSave);

            // The thumbnails are written inside the same transaction, after the items they belong
            // to.
            storage.setTransactionSuccessful();
            } finally {
                storage.endTransaction();
            }

            // Update the menu's 'last updated' date
            DataProcessorHolder.getInstance().get(MenuProcessor.class).updateLastUpdateDate(menuId);
        }
    }

    @Override
    public void processItemFlags(final Integer menuId, final List<ItemApiResponses.ItemFlagsJson> jsonFlags) {
        // Null or empty input returns before any transaction is opened.
        if(jsonFlags != null && !jsonFlags.isEmpty()) {
            final CDICStorage storage = getStorage();
            final int count = jsonFlags.size();
            final List<ItemType> itemsToUpdate = new ArrayList<>(count);
            storage.beginTransaction();
            try {

            ItemApiResponses.ItemFlagsJson itemFlags;
            ItemType item;
            for(int i = 0; i < count; i++) {
                itemFlags = jsonFlags.get(i);
                // In the shown subclasses an unknown id yields a new instance, so flags for an
                // unknown item create that item.
                item = getItemInternal(itemFlags.item_id, storage);
                if(item != null) {
                    itemFlags.flags.updateModel(item);
                    itemsToUpdate.add(item);
                }
            }

            storage.save(itemsToUpdate);

            storage.setTransactionSuccessful();
            } finally {
                storage.endTransaction();
            }
        }
    }

    @Override
    public void processItemFeedbackCount(final Integer itemId, final Integer feedbackCount) {
        // Read and saved in one transaction, so flags saved meanwhile are not overwritten. As with
        // flags, an unknown id yields a newly created item.
        getStorage().beginTransaction();
        try {
        final ItemType item = getItemInternal(itemId, getStorage());
        if(item != null) {
            item.updateFeedbackCount(feedbackCount);
            getStorage().save(item);
        }
        getStorage().setTransactionSuccessful();
        } finally {
            getStorage().endTransaction();
        }
    }

    /**
     * Must return the stored item for this id, or a fresh entity instance when none is stored.
     */
    @NonNull
    protected abstract ItemType getItemInternal(final Integer itemId, final CDICStorage storage) ;

}
