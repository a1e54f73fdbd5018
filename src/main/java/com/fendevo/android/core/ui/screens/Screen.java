package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.app.IncrowdException;

/**
 * The base interface of all Screens a presenter can drive.
 */
public interface Screen {

    /**
     * An error occurred while loading or updating the content of the screen
     */
    void onError(IncrowdException exception);
}
