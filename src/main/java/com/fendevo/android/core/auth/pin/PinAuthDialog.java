/*
 * Shows a modal PIN prompt that unlocks the current user: each edit of the PIN field is checked,
 * and once the module accepts the text the user is decrypted asynchronously with that PIN.
 * onAttach resolves the parent AuthListener, the PIN module and the current user before
 * onCreateDialog builds the views, so the watcher and the callback find their fields already set.
 * The shared callback either tells the listener and dismisses, or clears the field on a wrong PIN
 * and forwards other errors. Both outcomes run only while the dialog is still visible.
 */
package com.fendevo.android.core.auth.pin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.utils.DialogUtils;
import com.fendevo.android.core.utils.PinCodeText;

public class PinAuthDialog extends DialogFragment implements DialogInterface.OnShowListener
{
    PinAuthModule mPinModule;

    PinCodeText mPinView;
    ProgressBar mProgress;

    User mUser;
    AuthListener mListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The listener must resolve here, because success and any error other than a wrong PIN are
        // both reported to it.
        mListener       = FragmentUtils.getParent(this, AuthListener.class, true);
        // Uses the same key PinAuthModule.getKey returns; the cast relies on that key mapping to a
        // PinAuthModule.
        mPinModule      = (PinAuthModule)LibraryApp.getCurrent().getAuthFactory().getModule("pin_code_auth_module");
        mUser           = LibraryApp.getCurrent().getCurrentUser();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView        = inflater.inflate(R.layout.dialog_auth_pin, null);

        mProgress   = (ProgressBar)contentView.findViewById(R.id.auth_pin_progress);
        mPinView    = (PinCodeText)contentView.findViewById(R.id.auth_pin_input);
        // Runs on every edit, so partial input such as "12" also reaches onCheckPinCode, which
        // ignores anything that is not exactly five digits.
        mPinView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}
            @Override
            public void afterTextChanged(Editable s)
            {
                // Drops text containing non-digits before the length check; an empty field counts
                // as digits-only for TextUtils and is then rejected by verifyPinCode.
                if(true == TextUtils.isDigitsOnly(s))
                {
                    onCheckPinCode(s.toString());
                }
            }
        });

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.auth_pin_auth_message)
                .setView(contentView)
                .create();
        alertDialog.setOnShowListener(this);

        // Starts in input mode, with progress hidden and the PIN field shown.
        showProgress(false);

        return alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface)
    {
        // Raises the soft keyboard for the PIN field once the dialog window is showing.
        KeyboardUtils.showKeyboard(mPinView);
    }

    protected void onCheckPinCode(String pin)
    {
        // Only a five-digit numeric PIN starts decryption: "1234" is ignored, while "12345" fires
        // the async call.
        if( mPinModule.verifyPinCode(pin) )
        {
            // Swaps the PIN field for the progress bar until the callback answers.
            showProgress(true);
            //Fire the check
            mUser.decryptAsync(mPinModule, pin, mCallback);
        }
    }


    /**
     * One instance serves every decrypt call; results that arrive after the dialog is hidden are
     * dropped, so no view or listener is touched then.
     */
    Callback<Void> mCallback = new Callback<Void>()
    {
        @Override
        public void onSuccess(Void success)
        {
            if( DialogUtils.isVisible(PinAuthDialog.this) )
            {
                handleAuthSuccess();
            }
        }

        @Override
        public void onError(IncrowdException exception)
        {
            if( DialogUtils.isVisible(PinAuthDialog.this) )
            {
                handleError(exception);
            }
        }
    };

    protected void handleAuthSuccess()
    {
        showProgress(false);
        // Reads the user again from LibraryApp instead of passing mUser, so the listener gets
        // whatever the app holds as current at completion.
        mListener.onAuthSuccess(LibraryApp.getCurrent().getCurrentUser());
        // Dismissed only after the listener has been told.
        dismiss();
    }

    protected void handleError(IncrowdException exception)
    {
        showProgress(false);
        int code = exception.getCode();
        // A wrong PIN keeps the dialog open for a retry; clearing the field fires the watcher with
        // empty text, which verifyPinCode rejects.
        if(ErrorCodes.APP_USER_BAD_PASSWORD == code)
        {
            mPinView.shakeIt();
            mPinView.setText("");
        }
        else
        {
            // Any other error goes to the listener, and the dialog stays open.
            mListener.onError(exception);
        }
    }

    protected void showProgress(boolean show)
    {
        // Fades and toggles visibility together; progress becomes INVISIBLE and keeps its layout
        // space, while the PIN field becomes GONE when progress shows.
        mProgress.animate().alpha(true == show ? 1f : 0f);
        mProgress.setVisibility( true == show ? View.VISIBLE : View.INVISIBLE);

        mPinView.animate().alpha(false == show ? 1f : 0f);
        mPinView.setVisibility( true == show ? View.GONE : View.VISIBLE);
    }
}
