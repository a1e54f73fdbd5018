/*
 * Binds the generic item list presenter to events, with all behaviour coming from
 * ItemListPresenterImpl fed by an EventProvider.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Menu;

/**
 * Defines a presenter for the list of events
 */
public class EventListPresenterImpl extends ItemListPresenterImpl<Event, EventProvider> {

    /**
     * Passes all three arguments on unchanged.
     */
    public EventListPresenterImpl(EventProvider provider, Menu menu, int pendingRouteItemId) {
        super(provider, menu, pendingRouteItemId);
    }
}
