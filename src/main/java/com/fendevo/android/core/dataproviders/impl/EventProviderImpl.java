/*
 * Supplies calendar events. Each lookup builds an event fetch request against the app storage and
 * hands it to the inherited item fetch, so results reach the callback with attachments already
 * loaded. The item type "calendar" ties this provider to item job broadcasts.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.fendevo.android.core.api.EventApiResponses;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.model.Event;

import java.util.List;

public class EventProviderImpl extends ItemProviderImpl<Event, EventApiResponses.EventJson> implements EventProvider {

    @Override
    protected String getItemType() {
        // Compared with the TYPE extra of item job broadcasts, so only broadcasts tagged with this
        // value notify this provider's listeners.
        return "calendar";
    }

    @Override
    public void getItemsForMenu(Integer menuObjectId, Callback<List<Event>> callback) {
        getItems(EventFetchRequests.getItemsForMenu(getStorage(), menuObjectId), callback);
    }

    @Override
    public void getItem(Integer eventObjectId, Callback<Event> callback) {
        getItem(EventFetchRequests.getItemForId(eventObjectId, getStorage()), callback);
    }

    @Override
    public void getSingleItemMenu(Integer menuObjectId, Callback<Event> callback) {
        getItem(EventFetchRequests.getSingleItemMenu(menuObjectId, getStorage()), callback);
    }
}
