package com.fendevo.android.core.presenters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendevo.android.core.ui.screens.Screen;

/**
 * The base interface of all Presenters. It is used to define common methods that will be needed in a
 * presenter implementation.
 *
 * These methods include:
 * -- Set/Remove Screens
 * -- Checking attached state
 */
public interface Presenter<T extends Screen> {


    /**
     * Sets the given Screen as the active Screen
     */
    void attachScreen(@NonNull T Screen);

    /**
     * Removes the cached Screen reference
     *
     * Note that the reference is only removed, the Screen will not be updated if the
     * same instance of Presenter is used again
     */
    void detachScreen();

    /**
     * This Method should return the active Screen or null if no Screen is currently attached
     */
    @Nullable T getScreen();

    /**
     * Returns TRUE if the presenter has an active Screen that can be updated
     */
    boolean isScreenAttached();
}
