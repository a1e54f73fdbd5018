/*
 * Binds the generic item detail presenter to events and the event provider; everything after
 * construction, from attaching a screen to loading HTML content and opening feedback, is
 * inherited.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.EventDetailPresenter;

/**
 * Defines a presenter for the Event detail screen
 */

public class EventDetailPresenterImpl extends ItemDetailPresenterImpl<Event, EventProvider> implements EventDetailPresenter {

    /**
     * A saved event, when present, is shown right away on attach instead of being fetched from the
     * provider first.
     */
    public EventDetailPresenterImpl(EventProvider provider, Menu menu, Event event) {
        super(provider, menu, event);
    }


}
