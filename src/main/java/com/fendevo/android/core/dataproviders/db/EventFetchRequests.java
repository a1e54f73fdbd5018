/*
 * Builds fetch requests for Event rows. Each request excludes rows whose status is -1 and binds
 * the ID as a string argument.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Event;

public class EventFetchRequests {
    private EventFetchRequests() {}

    /**
     * Orders a menu's events by date ascending, so the earliest comes first.
     */
    public static FetchRequest<Event> getItemsForMenu(CDICStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(Event.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("date", SortDescriptor.ASC))
                .build();
    }

    public static FetchRequest<Event> getItemForId(Integer itemId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Event.class, storage)
                .setPredicate("objectId = ? AND status != -1", String.valueOf(itemId))
                .build();
    }

    /**
     * Unlike getItemsForMenu, this sorts by date descending and limits the result to one row. For
     * events dated on days 3, 7 and 9, it returns the day-9 event.
     */
    public static FetchRequest<Event> getSingleItemMenu(Integer menuId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Event.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("date", SortDescriptor.DESC))
                .setFetchLimit(1)
                .build();
    }
}
