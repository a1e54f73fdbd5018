/*
 * A confirmation dialog that, when OK is pressed, encrypts the current user's credentials with the
 * password module and reports the result to a parent AuthListener. The positive button is rewired
 * in onShow so a click does not close the dialog. The dialog is then dismissed from the encryption
 * callback. The listener is found in onAttach and cleared in onDetach, and the callbacks check it
 * before use.
 */
package com.fendevo.android.core.auth.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.utils.DialogUtils;

@SuppressWarnings({"WeakerAccess"})
public class PasswordSetupDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnShowListener {

    // Null after detach; the encryption callbacks test it before use.
    AuthListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mListener = FragmentUtils.getParent(this, AuthListener.class, true);

    }

    @Override
    public void onDetach() {
        mListener = null;

        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons start with null listeners; the positive one is replaced in onShow, while
        // the negative one keeps the default behaviour of closing without encrypting.
        AlertDialog dialog = new AlertDialog.Builder( getActivity() )
            .setMessage( R.string.auth_pwd_setup_complete )
            .setPositiveButton(R.string.auth_pwd_setup_button_ok, null)
            .setNegativeButton(R.string.auth_pin_setup_button_cancel, null)
            .create();

        // Overriding buttons
        dialog.setOnShowListener( this );

        return dialog;
    }

    // Runs once the dialog is shown, when its buttons exist and the positive button can be given
    // this fragment as its click listener.
    @Override
    public void onShow(DialogInterface dialogInterface) {

        // Handle the positive button ourselves so the dialog stays open
        Button button = DialogUtils.getAlertButton(this, AlertDialog.BUTTON_POSITIVE);
        if(button != null) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The module and the current user are looked up again on each click rather than stored in
        // fields.
        final PasswordModule module = (PasswordModule) LibraryApp.getCurrent().getAuthFactory().getModule("password_auth_module");
        final User currentUser = LibraryApp.getCurrent().getCurrentUser();

        module.encryptUserAsync(currentUser, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // If the dialog was detached before encryption finished, the user is neither saved
                // nor reported, and the dialog is not dismissed.
                if(mListener != null) {

                    // Save the updated user
                    currentUser.save();

                    mListener.onAuthSuccess(currentUser);
                    dismiss();
                }
            }

            @Override
            public void onError(IncrowdException exception) {
                if(mListener != null) {
                    mListener.onError(exception);
                }
                // On error the dialog is dismissed whether or not a listener is still attached.
                dismiss();
            }
        });

        // Disable buttons from clicking multiple times

        DialogUtils.enableAlertButton(this, AlertDialog.BUTTON_POSITIVE, false);
        // Both buttons are disabled as soon as encryption starts, so neither a second OK nor a
        // cancel can happen before the callback closes the dialog.
        DialogUtils.enableAlertButton(this, AlertDialog.BUTTON_NEGATIVE, false);

    }
}
