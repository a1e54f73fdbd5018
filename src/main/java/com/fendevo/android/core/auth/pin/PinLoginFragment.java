/*
 * Runs the PIN login screen for a user passed in the "EXTRA_USER" argument. A valid five-digit
 * entry first decrypts that user, and an AuthLoginHandler then logs the user in. The fragment
 * passes itself to the handler as its AuthLoginScreen and implements that screen's onSuccess,
 * onError and setIsBusy. The handler is created in onStart and stopped in onStop. Errors from both
 * decryption and login go through handleError, which clears the field on a wrong PIN, returns to
 * module selection after too many attempts or changed credentials, and forwards anything else to
 * the parent AuthLoginListener.
 */
package com.fendevo.android.core.auth.pin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.android.cdac.widgets.CDTextView;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthLoginHandler;
import com.fendevo.android.core.auth.AuthLoginListener;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.utils.PinCodeText;

public class PinLoginFragment extends Fragment implements AuthLoginHandler.AuthLoginScreen
{
    CDTextView mUsernameText;
    PinCodeText mPinView;
    Button mCancelButton;
    ProgressBar mProgress;

    PinAuthModule mPinModule;

    AuthLoginListener mLoginListener;
    AuthLoginHandler mLoginHandler;

    User mUser;


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Resolved in onAttach because onCreate may already call cancelModule on it.
        mLoginListener  = FragmentUtils.getParent(this, AuthLoginListener.class, true);
        mPinModule      = (PinAuthModule)LibraryApp.getCurrent().getAuthFactory().getModule("pin_code_auth_module");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without a User under "EXTRA_USER", the parent is told to cancel this module straight
        // away.
        if(args != null && args.containsKey("EXTRA_USER"))
        {
            mUser = (User)getArguments().getSerializable("EXTRA_USER");
        }
        if(mUser == null)
        {
            mLoginListener.cancelModule();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_auth_pin_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mUsernameText   = (CDTextView)view.findViewById(R.id.fragment_auth_pin_username);
        mPinView        = (PinCodeText)view.findViewById(R.id.fragment_auth_pin_input);
        mCancelButton   = (Button)view.findViewById(R.id.fragment_auth_pin_cancel);
        mProgress       = (ProgressBar)view.findViewById(R.id.fragment_auth_pin_progress);

        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mLoginListener.cancelModule();
            }
        });

        mUsernameText.setText(mUser.getUserName());
        mPinView.addTextChangedListener(mDEBUGWatch);

        // On first creation the handler does not exist yet, since it is made in onStart, so the
        // screen starts idle; a recreated view takes the busy state of the handler it still holds.
        setIsBusy( (null == mLoginHandler) ? false : mLoginHandler.isBusy());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A new handler is made on every start and stopped in onStop, so login work is tied to the
        // started lifetime.
        mLoginHandler = new AuthLoginHandler();
        mLoginHandler.start(getActivity(), this);
    }

    @Override
    public void onStop()
    {
        mLoginHandler.stop(getActivity());
        super.onStop();
    }

    /**
     * Unlike the dialogs, this watcher acts in onTextChanged; it still fires once per edit, and
     * onCheckPinCode ignores anything other than five digits.
     */
    TextWatcher mDEBUGWatch = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void afterTextChanged(Editable s){}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(true == TextUtils.isDigitsOnly(s))
            {
                onCheckPinCode(s.toString());
            }

        }
    };

    protected void onCheckPinCode(String pin)
    {
        if( mPinModule.verifyPinCode(pin) )
        {
            // Hides cancel and shows progress while the PIN is checked.
            setIsBusy(true);
            //Fire the check
            mUser.decryptAsync(mPinModule, pin, mDecryptCallback);
        }
    }

    Callback<Void> mDecryptCallback = new Callback<Void>()
    {
        @Override
        public void onSuccess(Void success)
        {
            // Results that arrive while the fragment is not visible are dropped, and the busy
            // state stays as it was.
            if(isVisible())
            {
                // Stays busy across the handoff from decryption to the handler's login.
                setIsBusy(true);
                startLogin();
            }
        }

        @Override
        public void onError(IncrowdException exception)
        {
            if(isVisible())
            {
                setIsBusy(false);
                handleError(exception);
            }
        }
    };

    private void startLogin()
    {
        // Skips the login if the handler is already running one, so a second successful decrypt
        // does not start a second login.
        if(!mLoginHandler.isBusy())
        {
            mLoginHandler.login(mUser);
        }
    }

    protected void handleError(IncrowdException exception)
    {
        DLog.i("PasswordAuth", getClass().getSimpleName() + ".onError()", exception);
        // A wrong PIN shakes and clears the field; clearing fires the watcher with empty text,
        // which is ignored.
        if(ErrorCodes.APP_USER_BAD_PASSWORD == exception.getCode())
        {
            mPinView.shakeIt();
            mPinView.setText("");
        }
        //Max attempts reached - back to module selection
        else if(ErrorCodes.APP_USER_TOO_MUCH_ATTEMPTS == exception.getCode())
        {
            // After too many attempts the chosen auth module is forgotten and saved, the parent
            // returns to module selection, and a message dialog tagged "BruteForceDialog" is
            // shown.
            mUser.resetAuthModule();
            mUser.save();
            mLoginListener.cancelModule();

            GenericDialogFragment.newDialog(null, getString(R.string.auth_error_max_attempts), R.string.ok)
                    .show(getFragmentManager(), "BruteForceDialog");
        }
        else if(ErrorCodes.API_INVALID_CREDENTIALS == exception.getCode())
        {
            //Reset Auth and go back to module selection
            mUser.resetAuthModule();
            // Unlike the max-attempts path, this also asks for auth modules to be offered again,
            // and the parent receives APP_AUTH_PWD_CHANGED wrapping the original error before the
            // module is cancelled.
            mUser.setOfferAuthModules(true);
            mUser.save();
            //Forward new exception
            IncrowdException authException = new IncrowdException(ErrorCodes.APP_AUTH_PWD_CHANGED, exception);
            mLoginListener.onError(authException);
            mLoginListener.cancelModule();
        }
        else
        {
            mLoginListener.onError(exception);
        }
    }

    /**
     * Errors from the login handler get the same handling as decryption errors.
     */
    @Override
    public void onError(IncrowdException exception)
    {
        handleError(exception);
    }

    @Override
    public void onSuccess(User user)
    {
        DLog.i("PasswordAuth", getClass().getSimpleName() + ".onAuthSuccess()");
        mLoginListener.onAuthSuccess(user);
    }

    @Override
    public void setIsBusy(boolean busy)
    {
        // Cancel and progress swap places; both use GONE, so the hidden one gives up its layout
        // space.
        mCancelButton.setVisibility(busy ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
