package com.fendevo.android.core.auth;

import android.support.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;

/**
 * Callback for core stuff.
 */

public interface AuthListener {

    /**
     * Fired when authentication is successful.
     * @param user the user being logged in.
     */
    void onAuthSuccess(User user);

    /**
     * Fired when some error occurs.
     * @param exception the error
     */
    void onError(@NonNull IncrowdException exception);
}
