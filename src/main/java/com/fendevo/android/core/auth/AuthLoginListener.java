package com.fendevo.android.core.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callback for core stuff.
 */

public interface AuthLoginListener extends AuthListener{

    /**
     *
     * @param module the module being launched,
     * @param user the user we try to auth, may be null for the first/all time.
     */
    void startModule(@NonNull AuthModule module, @Nullable User user);

    /**
     * An authentication module was cancelled
     */
    void cancelModule();
}
