package com.fendevo.android.core.presenters;

import com.fendevo.android.core.ui.screens.StatusMessageScreen;

/**
 * Defines behaviour for the presenter of the app status message
 */
public interface StatusMessagePresenter extends Presenter<StatusMessageScreen> {
}
