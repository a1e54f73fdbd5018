/*
 * Builds fetch requests for Link rows. Except for getLastModifiedLinkForMenu, the requests drop
 * rows whose status is -1. List ordering is by weight and then title, so links of equal weight
 * appear alphabetically.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Link;

public class LinkFetchRequests {
    private LinkFetchRequests() {

    }

    public static FetchRequest<Link> getLinkForId(Integer itemId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Link.class, storage)
                .setPredicate("objectId = ? AND status != -1", String.valueOf(itemId))
                .build();
    }

    public static FetchRequest<Link> getLinksForMenu(CDICStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(Link.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("weight", SortDescriptor.ASC))
                .addSortDescriptor(new SortDescriptor("title", SortDescriptor.ASC))
                .build();
    }

    /**
     * This request has no status filter, so rows with status -1 still count. It returns at most
     * one link, the one with the newest modifiedDate.
     */
    public static FetchRequest<Link> getLastModifiedLinkForMenu(CDICStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(Link.class, storage)
                .setPredicate("menuId = ?", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("modifiedDate", SortDescriptor.DESC))
                .setFetchLimit(1)
                .build();
    }

    /**
     * Uses the same filter and order as getLinksForMenu, limited to one row. The result is the
     * first link that the list would show.
     */
    public static FetchRequest<Link> getSingleItemMenu(Integer menuId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Link.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("weight", SortDescriptor.ASC))
                .addSortDescriptor(new SortDescriptor("title", SortDescriptor.ASC))
                .setFetchLimit(1)
                .build();
    }
}
