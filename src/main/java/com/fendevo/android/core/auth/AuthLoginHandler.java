/*
 * Runs a username and password login for an attached screen and reports the outcome to it. start
 * stores the context and screen and registers a receiver for the session callback and
 * session-unauthorized actions. It must be called before login, which uses that context. login
 * asks APIServiceHelper for a session and marks the handler busy. The receiver then calls
 * onLoginSuccess or handleError, and each of them notifies the screen and clears the busy flag.
 * stop unregisters the receiver and detaches the screen.
 */
package com.fendevo.android.core.auth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.ui.screens.Screen;

public class AuthLoginHandler {
    /**
     * True from the moment a login request is sent until a result or stop clears it; it blocks
     * further login calls.
     */
    boolean mIsBusy = false;

    AuthLoginScreen mScreen;
    Context mContext;
    User mUser;

    BaseApiReceiver mSessionJobCallback = new BaseApiReceiver() {
        @Override
        public void onSuccess(Intent result) {
            Session currentSession = LibraryApp.getCurrent().getCurrentSession();
            // A success callback alone is not enough: without a current, valid session the login
            // is reported as APP_AUTH_CHECK_TIME.
            if (currentSession != null && true == currentSession.isValid()) {
                onLoginSuccess();
            } else {
                handleError(new IncrowdException(ErrorCodes.APP_AUTH_CHECK_TIME));
            }
        }

        @Override
        public boolean onError(Intent result, IncrowdException exception) {
            handleError(exception);
            return true;
        }
    };

    public void start(Context context, AuthLoginScreen screen) {
        mContext = context;
        mScreen = screen;

        IntentFilter sessionFilter = new IntentFilter("incrowd.framework.services.api.SESSIONS_JOB_CALLBACK");
        // Unauthorized-session broadcasts go to the same receiver, so they end the pending login
        // too.
        sessionFilter.addAction("incrowd.framework.services.api.SESSION_UNAUTHORIZED_CALLBACK");
        mSessionJobCallback.register(mContext, sessionFilter);
    }

    public void login(User user) {
        // A login call made while a request is still pending is ignored, and the user passed in is
        // not stored.
        if(!isBusy()) {
            mUser = user;
            APIServiceHelper.sessionLogin(mContext, user.getUserName(), user.getPassword(),
                    LibraryApp.getGlobals().API_KEY, LibraryApp.getGlobals().API_SECRET);
            setIsBusy(true);
        }
    }

    private void setIsBusy(boolean busy) {
        mIsBusy = busy;
        // The screen is told about each change, so it can show or hide its busy state.
        if(mScreen!=null) mScreen.setIsBusy(mIsBusy);
    }

    public boolean isBusy() {
        return mIsBusy;
    }

    public void stop(Context c) {
        // Only acts while a screen is attached, so a second stop does not unregister the receiver
        // twice.
        if(mScreen!=null) {
            mSessionJobCallback.unregister(c);
            mScreen = null;
            // mScreen is already null here, so the busy flag is cleared without notifying the
            // screen.
            setIsBusy(false);
        }
    }
    public void onLoginSuccess () {
        // Results that arrive after stop are dropped, since no screen remains to receive them.
        if(mScreen!=null) {
            mScreen.onSuccess(mUser);
            setIsBusy(false);
        }
    }

    public void handleError (IncrowdException exception) {
        if(mScreen!=null) {
            mScreen.onError(exception);
            setIsBusy(false);
        }
    }

    public interface AuthLoginScreen extends Screen {
        void setIsBusy(boolean busy);

        void onSuccess(User user);
    }
}
