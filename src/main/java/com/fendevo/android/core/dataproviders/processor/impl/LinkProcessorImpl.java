/*
 * Upserts a menu's links from JSON in one storage transaction, then stamps the menu's last-updated
 * date. Each link is fetched by id or created, filled from its JSON, and saved with the rest of
 * the batch. Stored links absent from the batch are left in place.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import android.support.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.LinkApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.dataproviders.processor.LinkProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuProcessor;
import com.fendevo.android.core.model.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * Processor for links
 */
public class LinkProcessorImpl extends BaseProcessor implements LinkProcessor {

    @Override
    public void processLinks(final Integer menuId, final List<LinkApiResponses.LinkJson> jsonLinks) {
        // A null list skips both the save and the date update; an empty one still runs an empty
        // save and updates the date.
        if(jsonLinks != null) {
            final CDICStorage storage = getStorage();
            final int count = jsonLinks.size();

            final List<Link> linksToSave = new ArrayList<>(count);
            LinkApiResponses.LinkJson linkJson;
            Link link;

            storage.beginTransaction();
            try {

            for (int i = 0; i < count; i++) {
                linkJson = jsonLinks.get(i);
                link = getLinkInternal(linkJson.id, storage);
                linkJson.updateModel(link);
                linksToSave.add(link);
            }

            storage.save(linksToSave);

            // Reached only when the loop and save did not throw; the finally block ends the
            // transaction either way.
            storage.setTransactionSuccessful();
            } finally {
                storage.endTransaction();
            }

            // Update the menu's 'last updated' date
            DataProcessorHolder.getInstance().get(MenuProcessor.class).updateLastUpdateDate(menuId);
        }
    }

    /**
     * Returns the first stored link with this id, or a new unsaved entity, so callers never get
     * null.
     */
    @NonNull
    protected Link getLinkInternal(final Integer itemId, final CDICStorage storage) {
        final FetchRequest<Link> request = LinkFetchRequests.getLinkForId(itemId, storage);
        Link link = CollectionUtils.first(request.fetch());
        if(link == null) {
            // Not stored yet, create a new instance
            link = storage.getEntityInstance(Link.class);
        }
        return link;
    }
}
