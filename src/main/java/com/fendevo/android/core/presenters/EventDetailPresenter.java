package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Event;

/**
 * Defines behaviour for the event detail presenter
 */
public interface EventDetailPresenter extends ItemDetailPresenter<Event> {
}
