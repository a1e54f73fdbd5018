/*
 * Turns a list of thumbnail JSON objects into thumbnail entities and saves them together in one
 * storage transaction.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Thumbnail;
import com.welvodex.incrowd.android.framework.services.api.JsonObjects;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailProcessorImpl {

    /**
     * Private constructor: only the static helper is used.
     */
    private ThumbnailProcessorImpl(){

    }

    static void saveThumbnails(final CDICStorage storage,
                               final List<JsonObjects.JsonThumbnail> jsonThumbnails) {
        // Null skips everything; an empty list runs a transaction with an empty save.
        if(jsonThumbnails != null) {
            storage.beginTransaction();
            try {
            final int count = jsonThumbnails.size();
            final List<Thumbnail> thumbnails = new ArrayList<>(count);
            JsonObjects.JsonThumbnail jsonThumb;
            Thumbnail thumbnail;
            for (int i = 0; i < count; i++) {
                jsonThumb = jsonThumbnails.get(i);
                // Always a new entity; no stored thumbnail is looked up by hash first.
                thumbnail = storage.getEntityInstance(Thumbnail.class);
                thumbnail.hash = jsonThumb.hash;
                thumbnail.mimeType = jsonThumb.mimeType;
                thumbnail.originalFilename = jsonThumb.filename;
                thumbnails.add(thumbnail);
            }
            // All entities are filled before this single save call.
            storage.save(thumbnails);
            storage.setTransactionSuccessful();
            } finally {
                storage.endTransaction();
            }
        }
    }

}
