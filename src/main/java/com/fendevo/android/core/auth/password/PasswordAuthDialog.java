package com.fendevo.android.core.auth.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.utils.DialogUtils;

// password auth dialog
public class PasswordAuthDialog extends DialogFragment implements DialogInterface.OnShowListener {

    EditText mPasswordText;
    AuthListener mListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The listener receives both a successful check and the lockout error.
        mListener = FragmentUtils.getParent(this, AuthListener.class, true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // inflate view and reference widgets
        View contentView = inflater.inflate(R.layout.dialog_auth_pwd, null);
        mPasswordText = (EditText)contentView.findViewById(R.id.fragment_auth_pwd_password);

        // build alert dialog
        builder
                .setMessage(R.string.auth_pwd_auth_title)
                .setView(contentView)
                .setPositiveButton(R.string.auth_pwd_auth_button_verify, null)
                .setNegativeButton(R.string.auth_pwd_auth_button_cancel, null);
        AlertDialog alertDialog = builder.create();
        // the builder's buttons always close the dialog,
        // so register a show listener to attach our own click handler
        alertDialog.setOnShowListener(this);

        // Create the AlertDialog object and return it
        return alertDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay up after the dialog leaves.
        KeyboardUtils.hideKeyboard(mPasswordText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onPause runs before this, so hideKeyboard still has the view.
        mPasswordText = null;
    }


    //////////////////////////////////////////////////
    // Click handling

    @Override
    public void onShow(DialogInterface dialog) {
        // set up callback: keep dialog open on errors
        Button b = DialogUtils.getAlertButton(this, AlertDialog.BUTTON_POSITIVE);
        // Without the button, no handler is attached and the button keeps the default behaviour of
        // simply closing the dialog.
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVerifyClicked();
                }
            });
        }

        // Show soft keyboard
        KeyboardUtils.showKeyboard(mPasswordText);
    }

    private void onVerifyClicked() {
        // try verify; if verified call callback; otherwise show the error
        String pwd = mPasswordText.getText().toString();
        User user = LibraryApp.getCurrent().getCurrentUser();

        // check if password is vallid
        if(TextUtils.isEmpty(pwd)) {
            mPasswordText.setError(getString(R.string.auth_pwd_error_no_password));
            return;
        }

        try {
            // Compares against the decrypted in-memory password. A wrong entry raises the saved
            // attempt count, and reaching the limit throws.
            if(user.checkPassword(pwd)) {
                // success dismiss; let callback do the rest
                mListener.onAuthSuccess(user);
                dismiss();
            } else {
                // not the right pwd
                mPasswordText.setError(getString(R.string.auth_pwd_error_invalid));
            }
        } catch(IncrowdException e) {
            // On lockout the dialog stays open; the listener decides what follows.
            mListener.onError(e);
        }
    }

}
