/*
 * Builds fetch requests for Message rows. Each request drops rows whose status is -1 and binds the
 * ID as a string argument.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Message;

public class MessageFetchRequests {
    private MessageFetchRequests() {}

    /**
     * Sorts by publishDate descending, so the newest message comes first.
     */
    public static FetchRequest<Message> getItemsForMenu(CDICStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(Message.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("publishDate", SortDescriptor.DESC))
                .build();
    }

    public static FetchRequest<Message> getItemForId(Integer itemId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Message.class, storage)
                .setPredicate("objectId = ? AND status != -1", String.valueOf(itemId))
                .build();
    }

    /**
     * Ascending order with a limit of one yields the earliest-published message in the menu. For
     * messages published on days 3, 7 and 9, it returns the day-3 one.
     */
    public static FetchRequest<Message> getOldestItemForMenu(Integer menuId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Message.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("publishDate", SortDescriptor.ASC))
                .setFetchLimit(1)
                .build();
    }

    /**
     * Uses the same order as getItemsForMenu, limited to one row. The single-item view therefore
     * shows the most recent message, which is the head of that list.
     */
    public static FetchRequest<Message> getSingleItemMenu(Integer menuId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Message.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("publishDate", SortDescriptor.DESC))
                .setFetchLimit(1)
                .build();
    }
}
