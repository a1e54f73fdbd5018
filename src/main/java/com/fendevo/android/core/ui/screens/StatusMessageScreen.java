package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.api.StatusMessageApiResponses;

/**
 * A screen that shows the app status message
 */
public interface StatusMessageScreen extends Screen {

    void onStatusMessage(StatusMessageApiResponses.StatusMessage statusMessage);
}
