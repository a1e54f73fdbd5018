package com.fendevo.android.core.auth;

import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * getKey must be unique across modules, because AuthFactory stores them by that key.
 */
public interface AuthModule {

    public static final String EXTRA_LOGIN_USER = "EXTRA_USER";

    /**
     * Unique key to store the state of this module in.
     * @return unique key for this module
     */
    public String getKey();

    @StringRes
    public int getName();

    public int getIcon();

    @StringRes
    public int getDescription();

    /**
     * The fragment for logging in
     * @return a fragment. should respond to EXTRA_LOGIN_USER
     */
    public Fragment createLoginFragment();

    public DialogFragment createSetupDialog();

    public DialogFragment createAuthDialog();

    /**
     * Modules that return false are left out of the picker lists.
     */
    public boolean isAvailable();
}
