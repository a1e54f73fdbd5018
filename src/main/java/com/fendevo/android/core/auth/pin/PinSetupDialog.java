/*
 * Lets the current user choose a five-digit PIN: a valid entry encrypts the user with it through
 * PinAuthModule, and on success the user is saved and a completion message replaces the input. A
 * three-value State drives which one of the PIN field, progress bar and completion text is
 * visible, and what the single positive button says. The parent AuthListener hears of success only
 * when that button is pressed in COMPLETED. PIN-related failures return the dialog to input, and
 * other errors are forwarded to the listener.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class PinSetupDialog extends DialogFragment implements DialogInterface.OnClickListener,
                                                              DialogInterface.OnShowListener
{
    PinAuthModule mPinModule;

    PinCodeText mPinView;
    ProgressBar mProgress;
    TextView mCompleteText;

    /**
     * Which view the dialog shows; switchToState applies a state only when it differs from the
     * current one.
     */
    private enum State
    {
        INPUT,
        PROGRESS,
        COMPLETED
    }

    User mUser;
    AuthListener mListener;

    State mViewState;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mListener       = FragmentUtils.getParent(this, AuthListener.class, true);
        mPinModule      = (PinAuthModule)LibraryApp.getCurrent().getAuthFactory().getModule("pin_code_auth_module");
        mUser           = LibraryApp.getCurrent().getCurrentUser();
        // Set here so that the switchToState(INPUT) call in onCreateDialog sees no change and
        // leaves the views as prepared there.
        mViewState      = State.INPUT;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater  = getActivity().getLayoutInflater();
        View contentView         = inflater.inflate(R.layout.dialog_auth_pin, null);

        mCompleteText   = (TextView)contentView.findViewById(R.id.auth_pin_complete);
        mProgress       = (ProgressBar)contentView.findViewById(R.id.auth_pin_progress);
        mPinView        = (PinCodeText)contentView.findViewById(R.id.auth_pin_input);
        mPinView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}
            @Override
            public void afterTextChanged(Editable s)
            {
                if(true == TextUtils.isDigitsOnly(s))
                {
                    onCheckPinCode(s.toString());
                }
            }
        });

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.auth_pin_setup_message)
                .setPositiveButton(R.string.auth_pin_setup_button_cancel, this)
                .setView(contentView)
                .create();

        //Set up the UI for right state
        mCompleteText.setText(getString(R.string.auth_pin_setup_complete));
        // The views are set up by hand for INPUT because switchToState below does nothing while
        // the state is already INPUT.
        mCompleteText.setAlpha(0f);
        mCompleteText.setVisibility(View.GONE);
        mPinView.setAlpha(1f);
        mPinView.setVisibility(View.VISIBLE);
        switchToState(State.INPUT);

        alertDialog.setOnShowListener(this);
        return alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface)
    {
        KeyboardUtils.showKeyboard(mPinView);
    }

    protected void onCheckPinCode(String pin)
    {
        // Only a five-digit numeric PIN proceeds, so "1234" waits for a fifth digit;
        // encryptUserAsync applies the same check again.
        if( mPinModule.verifyPinCode(pin) )
        {
            //Set the view to progress
            switchToState(State.PROGRESS);
            //Fire the check
            mPinModule.encryptUserAsync(mUser, pin, mCallback);
        }
    }


    /**
     * Results that arrive after the dialog is no longer visible are dropped, so neither the state
     * nor the saved user changes then.
     */
    Callback<Void> mCallback = new Callback<Void>()
    {
        @Override
        public void onSuccess(Void success)
        {
            if( DialogUtils.isVisible(PinSetupDialog.this))
            {
                handleAuthSuccess();
            }
        }

        @Override
        public void onError(IncrowdException exception)
        {
            if( DialogUtils.isVisible(PinSetupDialog.this) )
            {
                handleError(exception);
            }
        }
    };

    protected void handleAuthSuccess()
    {
        switchToState(State.COMPLETED);
        // The user is persisted only after encryption has succeeded.
        mUser.save();
    }

    protected void handleError(IncrowdException exception)
    {
        // Every error returns to input, including those forwarded to the listener.
        switchToState(State.INPUT);

        int code = exception.getCode();
        // An invalid PIN and an encryption failure are handled alike: a short toast, then the
        // field is shaken and cleared, and the resulting empty text is ignored by the watcher.
        if(ErrorCodes.APP_USER_INVALID_PARAMS == code ||
           ErrorCodes.APP_USER_ENCRYPTION_EXCEPTION == code)
        {
            Toast.makeText(getActivity(), getString(R.string.auth_pin_setup_error), Toast.LENGTH_SHORT).show();
            mPinView.shakeIt();
            mPinView.setText("");
        }
        else
        {
            mListener.onError(exception);
        }
    }

    protected void switchToState(State state)
    {
        if(state != mViewState)
        {
            mViewState = state;

            // Each state shows exactly one of the three views; when hidden, progress becomes
            // INVISIBLE and the other two become GONE.
            boolean showProgress = (mViewState == State.PROGRESS);
            mProgress.animate().alpha(showProgress ? 1f : 0f);
            mProgress.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);

            boolean showComplete = (mViewState == State.COMPLETED);
            mCompleteText.animate().alpha(showComplete ? 1f : 0f);
            mCompleteText.setVisibility( showComplete ? View.VISIBLE : View.GONE);

            boolean showInput = (mViewState == State.INPUT);
            mPinView.animate().alpha(showInput ? 1f : 0);
            mPinView.setVisibility( showInput ? View.VISIBLE : View.GONE);

            // If the button lookup returns null, only the views change; otherwise the button reads
            // ok in COMPLETED and cancel in the other states, and it is disabled during PROGRESS.
            Button positive = DialogUtils.getAlertButton(this, AlertDialog.BUTTON_POSITIVE);
            if(null != positive)
            {
                //Set the text
                if( showComplete )
                {
                    positive.setText(R.string.auth_pin_setup_button_ok);
                }
                else
                {
                    positive.setText(R.string.auth_pin_setup_button_cancel);
                }
                //set the enable state
                positive.setEnabled(showProgress ? false : true);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
            case AlertDialog.BUTTON_POSITIVE:
            {
                // In INPUT the button closes the dialog without notifying the listener; it is
                // disabled in PROGRESS, so only COMPLETED reports success.
                if(mViewState == State.COMPLETED)
                {
                    mListener.onAuthSuccess(LibraryApp.getCurrent().getCurrentUser());
                }
                break;
            }
        }
    }
}
