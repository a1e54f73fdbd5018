/*
 * Registers the PIN method with the auth framework under the key "pin_code_auth_module" and
 * supplies its name, description and icon resources along with its login, unlock and setup
 * screens. It also holds the PIN rule those screens share, and it applies that rule before handing
 * encryption off to User.
 */
package com.fendevo.android.core.auth.pin;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.R;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;

public class PinAuthModule implements AuthModule
{
    @Override
    public String getKey()
    {
        return "pin_code_auth_module";
    }

    @Override
    public int getName()
    {
        return R.string.auth_pin_name;
    }

    @Override
    public int getDescription()
    {
        return R.string.auth_pin_description;
    }

    @Override
    public boolean isAvailable()
    {
        // Reports itself available without checking any device or user condition.
        return true;
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_auth_pin;
    }

    @Override
    public Fragment createLoginFragment()
    {
        return new PinLoginFragment();
    }

    @Override
    public DialogFragment createAuthDialog()
    {
        return new PinAuthDialog();
    }

    @Override
    public DialogFragment createSetupDialog()
    {
        return new PinSetupDialog();
    }

    /**
     * Accepts only a non-null string of exactly five characters, all digits: "04821" passes, while
     * "4821" and "0482a" fail.
     */
    public boolean verifyPinCode(String pinCode)
    {
        return  null != (pinCode)               &&
                true == (5 == pinCode.length())   &&
                true == (TextUtils.isDigitsOnly(pinCode));
    }

    public void encryptUserAsync(User user, String encryptionKey, Callback<Void> callback)
    {
        // A rejected key is reported through the callback synchronously with
        // APP_USER_INVALID_PARAMS, and User.encryptAsync is never called.
        if(!verifyPinCode(encryptionKey))
        {
            callback.onError(new IncrowdException(ErrorCodes.APP_USER_INVALID_PARAMS));
        }
        else
        {
            user.encryptAsync(this, encryptionKey, callback);
        }
    }
}
