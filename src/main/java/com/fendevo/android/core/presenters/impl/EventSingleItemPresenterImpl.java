/*
 * Shows a menu's single event in the detail view, refreshing the menu's whole item list instead of
 * only the one event.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.EventDetailPresenter;

/**
 * Defines a presenter for the Event single item screen
 */

public class EventSingleItemPresenterImpl extends ItemSingleItemPresenter<Event, EventProvider> implements EventDetailPresenter {

    /**
     * The event may be null; the inherited reloadItem then asks the provider for the menu's single
     * item instead of an item by id.
     */
    public EventSingleItemPresenterImpl(EventProvider provider, Menu menu, Event event) {
        super(provider, menu, event);
    }


}
