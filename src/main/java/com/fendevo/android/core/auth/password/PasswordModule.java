/*
 * Describes the password sign-in method to the auth framework. It supplies its key, name and
 * description resources, and an availability flag taken from global settings. It also creates the
 * login fragment and the auth and setup dialogs. The module key doubles as the encryption key used
 * when user credentials are encrypted or decrypted.
 */
package com.fendevo.android.core.auth.password;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PasswordModule implements AuthModule {

    public static final String TAG = "PasswordAuth";

    @Override
    public String getKey() {
        return "password_auth_module";
    }

    @Override
    public int getName() {
        return R.string.auth_pwd_name;
    }

    @Override
    public int getDescription() {
        return R.string.auth_pwd_description;
    }

    @Override
    public boolean isAvailable() {
        // Availability follows the global AUTH_MODULE_PWD_SAVE_PASSWORD setting.
        return LibraryApp.getGlobals().AUTH_MODULE_PWD_SAVE_PASSWORD;
    }

    // Returns the module key itself, so encryption and decryption must both go through this method
    // to use matching keys.
    public String getEncryptionKey() {
        return getKey();
    }

    @Override
    public int getIcon() {
        // 0 means no icon resource.
        return 0;
    }

    @Override
    public Fragment createLoginFragment() {
        return new PasswordLoginFragment();
    }

    @Override
    public DialogFragment createAuthDialog() {
        return new PasswordAuthDialog();
    }

    @Override
    public DialogFragment createSetupDialog() {
        return new PasswordSetupDialog();
    }

    // The result is reported only through the callback.
    public void encryptUserAsync(User user, Callback<Void> callback) {
        user.encryptAsync(this, getEncryptionKey(), callback);
    }
}
