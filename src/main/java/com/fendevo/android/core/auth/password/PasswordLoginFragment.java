/*
 * Shows a username and password form and passes the entered credentials to an AuthLoginHandler,
 * which reports back through onSuccess, onError and setIsBusy. Shared services are fetched from
 * the application in onAttach and released in onDetach, while view references exist only between
 * onViewCreated and onDestroyView. If a user was passed in and the remember flag is on, the
 * username is prefilled, and when that user's module is the password module its stored password is
 * decrypted asynchronously into the field. Typing a username swaps in the stored user for that
 * name, and the password field's right-hand icon lets the user switch to that user's other auth
 * module.
 */
package com.fendevo.android.core.auth.password;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthLoginHandler;
import com.fendevo.android.core.auth.AuthLoginListener;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.UserStorage;
import com.fendevo.android.core.dataproviders.Callback;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PasswordLoginFragment extends Fragment implements View.OnClickListener, AuthLoginHandler.AuthLoginScreen {

    public final String CLASS = getClass().getSimpleName();

    AuthFactory mAuthFactory;
    UserStorage mUserStorage;
    PasswordModule mPwdModule;
    AuthLoginListener mLoginListener;
    AuthLoginHandler mLoginHandler;
    User mUser;
    // Set only once the asynchronous decryption has filled the password field, and cleared by
    // mPasswordWatch on any later edit, so handleError can tell a rejected stored password from a
    // typed one.
    boolean mUsingDecryptedPassword = false;

    EditText mUsernameText;
    EditText mPasswordText;
    CheckBox mRememberCheck;
    Button mLoginButton;
    Button mForgotButton;
    ProgressBar mProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mUserStorage = LibraryApp.getCurrent().getUserStorage();
        mAuthFactory = LibraryApp.getCurrent().getAuthFactory();
        // The user's module is later compared by reference against this instance, so a user counts
        // as a password user only when the factory returns this same object for the user's key.
        mPwdModule =  (PasswordModule) mAuthFactory.getModule("password_auth_module");
        mLoginListener = FragmentUtils.getParent(this, AuthLoginListener.class, true);
        mLoginHandler = new AuthLoginHandler();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without an "EXTRA_USER" argument, mUser stays null until a typed username matches a
        // stored user.
        if(args != null && args.containsKey("EXTRA_USER") ) {
            mUser = (User) getArguments().getSerializable("EXTRA_USER");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.fragment_auth_pwd_login, container, false);
    }

    @Override
    public void onViewCreated(View aView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(aView, savedInstanceState);

        mUsernameText = (EditText) aView.findViewById( R.id.fragment_auth_pwd_username );
        mPasswordText = (EditText) aView.findViewById( R.id.fragment_auth_pwd_password );
        mRememberCheck = (CheckBox) aView.findViewById( R.id.fragment_auth_pwd_remember_check );
        mLoginButton = (Button) aView.findViewById( R.id.fragment_auth_pwd_login );
        mForgotButton = (Button) aView.findViewById( R.id.fragment_auth_pwd_forgot );
        mProgress = (ProgressBar) aView.findViewById( R.id.fragment_auth_pwd_progress );

        // Set listeners
        mLoginButton.setOnClickListener( this );
        mForgotButton.setOnClickListener( this );

        // Restore remember state
        boolean rem = new SecurePreferences(getActivity()).getBoolean("login.auth.pwd.remember", true);
        mRememberCheck.setChecked( rem );

        // Load user and password
        if(mUser != null && true == rem) {
            mUsernameText.setText(mUser.getUserName());

            String moduleKey = mUser.getAuthModuleKey();
            AuthModule module = getAuthFactory().getModule(moduleKey);
            if(mPwdModule == module) {
                // Captures the user being decrypted, so a late callback is ignored if another
                // username has replaced mUser or the fragment is no longer visible.
                final User tempUser = mUser;
                mUser.decryptAsync(mPwdModule, mPwdModule.getEncryptionKey(), new Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        if(isVisible() && mUser == tempUser) {
                            mPasswordText.setText(tempUser.getPassword());
                            // Must follow setText, because mPasswordWatch clears this flag on
                            // every text change, including the one setText makes.
                            mUsingDecryptedPassword = true;
                        }
                    }

                    @Override
                    public void onError(IncrowdException exception) {
                        if(isVisible() && mUser == tempUser) {
                            // After a failed decryption the user's module is reset and saved, so
                            // the user no longer counts as a password user and the icon is redrawn
                            // to match.
                            tempUser.resetAuthModule();
                            tempUser.save();
                            updateAuthModuleIcon();
                        }
                    }
                });

            }
        }

        // Runs right after decryption starts, without waiting for it. The icon depends only on
        // mUser's module key. The watchers added next are attached after the prefill above, so
        // only later edits reach them.
        updateAuthModuleIcon();

        // TextWatcher for username change
        mUsernameText.addTextChangedListener(mUsernameWatch);

        // Track when password changed
        mPasswordText.addTextChangedListener(mPasswordWatch);

        // Set an EditText's compound drawable, on touch of the drawable switch to other auth methods
        mPasswordText.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event){
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditText editText = (EditText) v;
                    Drawable drawableRight = editText.getCompoundDrawables()[2];
                    // Index 2 of getCompoundDrawables is the right-hand drawable; a touch release
                    // whose x lies within that drawable's width of the view's right edge counts as
                    // a tap on the icon and is consumed.
                    if (drawableRight != null && event.getRawX() >= (editText.getRight() - drawableRight.getBounds().width())) {
                        PasswordLoginFragment.this.onSwitchAuth();
                        return true;
                    }
                }
                return false;
            }
        });

        // Restores the busy look when the view is recreated while a login is still running; the
        // handler is null only after onDetach.
        setIsBusy(mLoginHandler != null && mLoginHandler.isBusy());
    }



    @Override
    public void onResume() {
        super.onResume();

        // The handler is started with this screen as its callback target here and stopped in
        // onStop, so it runs only between resume and stop; the icon is also refreshed on each
        // resume.
        mLoginHandler.start(getActivity(), this);
        updateAuthModuleIcon();
    }

    @Override
    public void onStop() {
        mLoginHandler.stop(getActivity());

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cleared so a fragment kept on the back stack does not hold on to its destroyed view
        // hierarchy.
        mUsernameText = null;
        mPasswordText = null;
        mRememberCheck = null;
        mLoginButton = null;
        mForgotButton = null;
        mProgress = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // These are fetched again in the next onAttach.
        mUserStorage = null;
        mAuthFactory = null;
        mPwdModule = null;
        mLoginListener = null;
        mLoginHandler = null;
    }


    @Override
    public void onClick(View v) {
        if( R.id.fragment_auth_pwd_login == v.getId() ){
            onLoginPressed();
        }
        else if( R.id.fragment_auth_pwd_forgot == v.getId() ){
            // buildUpon().path replaces any path already in API_URL with API_PATH_FORGOT_PASS, and
            // the resulting address is opened with ACTION_VIEW.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( LibraryApp.getGlobals().API_URL ).buildUpon().path( LibraryApp.getGlobals().API_PATH_FORGOT_PASS ).build());
            startActivity( i );
        }
    }


    // User Handling

    protected AuthFactory getAuthFactory() {
        return mAuthFactory;
    }

    protected UserStorage getUserStorage() {
        return mUserStorage;
    }

    // Runs on every distinct username edit; if storage yields null for the name, setUser clears
    // mUser, so a fresh user is created at login.
    protected void onUsernameChanged(String value) {
        User user = getUserStorage().getUser(value);
        setUser(user);
    }

    // Reached from a tap on the password field's icon; if the user's module key no longer resolves
    // to a module, the icon is redrawn and ends up empty.
    protected void onSwitchAuth() {
        if(mUser != null) {
            String moduleKey = mUser.getAuthModuleKey();
            AuthModule module = getAuthFactory().getModule(moduleKey);
            if(module != null) {
                mLoginListener.startModule(module, mUser);
            }
            // Reset authmodule icon
            else {
                updateAuthModuleIcon();
            }
        }
    }

    // Users are compared by username only. Replacing a user with another object of the same name
    // keeps the old object. Two nulls also count as equal, so nothing changes.
    protected void setUser(User user) {

        String oldUser = null;
        String newUser = null;

        if(mUser != null) {
            oldUser = mUser.getUserName();
        }

        if(user != null) {
            newUser = user.getUserName();
        }

        if(TextUtils.equals(oldUser, newUser) == false) {
            mUser = user;

            updateAuthModuleIcon();

        }

    }

    // The icon stays 0, which removes the right-hand drawable, unless mUser's module is known and
    // is not the password module.
    protected void updateAuthModuleIcon() {
        int otherAuthIcon = 0;

        if(mUser != null) {
            String moduleKey = mUser.getAuthModuleKey();
            AuthModule module = getAuthFactory().getModule(moduleKey);
            if(module != null && mPwdModule != module) {
                try {
                    otherAuthIcon = module.getIcon();
                }
                catch (Resources.NotFoundException e) {
                    // Missing icon resource: show no icon instead of crashing
                }
            }
        }

        // Update icon
        mPasswordText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, otherAuthIcon, 0 );
    }

    // Login Logic

    private void onLoginPressed() {
        // Presses are ignored while a login is already running.
        if(mLoginHandler.isBusy()) {
            return;
        }

        if( true == verifyLogin() ){

            // Reuses the stored user that matched the username, otherwise creates one from the
            // typed name.
            User user = mUser;
            if(user == null) {
                String username = mUsernameText.getText().toString();
                user = getUserStorage().createUser(username);
            }

            // The password is trimmed before use, but the username is passed on as typed.
            String password = mPasswordText.getText().toString().trim();
            user.setPassword(password);

            mLoginHandler.login( user );

            // Kept as mUser so handleError and a later retry work on the user that was just
            // submitted.
            mUser = user;
        }
    }

    // Only the first empty field gets an error: with both empty, only the username is flagged and
    // false is returned.
    private boolean verifyLogin(){
        // Tell the user if they need to fill these out..
        if( true == mUsernameText.getText().toString().isEmpty() ){
            mUsernameText.setError(getString(R.string.auth_pwd_error_no_username));
        }
        else if( true == mPasswordText.getText().toString().isEmpty() ){
            mPasswordText.setError(getString(R.string.auth_pwd_error_no_password));
        }
        else {
            return true;
        }

        return false;
    }

    // Does nothing once the fragment is no longer added, since mLoginListener is null after
    // onDetach.
    protected void handleError(IncrowdException exception) {
        DLog.i(PasswordModule.TAG, CLASS + ".handleError()", exception);

        if(isAdded()) {
            if( ErrorCodes.API_INVALID_CREDENTIALS == exception.getCode()) {
                // Read before resetAuthModule and written back after it, so a user who had a
                // module or was being offered one keeps being offered modules.
                boolean wasOffering = mUser.hasAuthModule() || mUser.getOfferAuthModules();

                mUser.resetAuthModule();
                mUser.setOfferAuthModules(wasOffering);
                mUser.save();

                // The stored (decrypted) password was rejected
                if(true == mUsingDecryptedPassword) {
                    // A rejected password that came from decryption is reported as
                    // APP_AUTH_PWD_CHANGED wrapping the original error, and the field is cleared
                    // for a fresh entry.
                    exception = new IncrowdException(ErrorCodes.APP_AUTH_PWD_CHANGED, exception);
                    mPasswordText.setText("");
                }

            }

            mLoginListener.onError(exception);
        }

    }

    @Override
    public void onError(IncrowdException exception) {
        handleError(exception);
    }

    // Called by the AuthLoginHandler when login succeeds, and passes the user on to
    // handleAuthSuccess.
    @Override
    public void onSuccess(User user) {
        DLog.i(PasswordModule.TAG, CLASS + ".onAuthSuccess()");

        handleAuthSuccess(user);
    }

    // The remember preference is saved only on success, from the checkbox state at that moment,
    // before the user is saved and passed on.
    protected void handleAuthSuccess(User user) {
        // Store user remember preference
        new SecurePreferences(getActivity()).edit().putBoolean("login.auth.pwd.remember", mRememberCheck.isChecked()).apply();

        // Save the userdata
        user.save();

        // forward the success
        mLoginListener.onAuthSuccess(user);
    }

    @Override
    public void setIsBusy(boolean busy) {

        // Every input and both buttons are disabled while busy, and the progress bar is shown only
        // then.
        mLoginButton.setEnabled( !busy );
        mForgotButton.setEnabled( !busy );
        mPasswordText.setEnabled( !busy );
        mUsernameText.setEnabled( !busy );
        mRememberCheck.setEnabled( !busy );
        mProgress.setVisibility( busy ? View.VISIBLE : View.GONE );
    }

    // previousValue starts as null, so the first edit always notifies; after that,
    // onUsernameChanged runs only when the text actually differs.
    TextWatcher mUsernameWatch = new TextWatcher() {
        String previousValue = null;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            if(previousValue == null || TextUtils.equals(previousValue, value) == false) {
                previousValue = value;
                onUsernameChanged(value);
            }
        }
    };

    TextWatcher mPasswordWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // Runs for programmatic changes too, which is why the decryption callback sets the
            // flag only after filling the field.
            mUsingDecryptedPassword = false;
        }
    };
}
