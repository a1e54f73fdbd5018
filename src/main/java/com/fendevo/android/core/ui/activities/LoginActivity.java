/*
 * Hosts the login flow: shows an auth module's login fragment in a panel, reports lifecycle to
 * analytics and the multitasking tracker, and shows status message dialogs. On first creation it
 * shows the default auth module, then pushes the last user's preferred module if that differs. On
 * auth success it saves and stores the user, hides the panel and, once the hide animation ends,
 * starts the loading screen for a result. A successful load starts the content view; when that
 * returns, the session is cleared and this activity finishes. A failed load leaves an exception
 * that onResume reports.
 */
package com.fendevo.android.core.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.welvodex.incrowd.android.framework.fragment.dialogs.StatusMessageDialogFragment;
import com.fendevo.android.core.api.StatusMessageApiResponses;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthLoginListener;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.presenters.StatusMessagePresenter;
import com.fendevo.android.core.presenters.impl.StatusMessagePresenterImpl;
import com.fendevo.android.core.ui.screens.StatusMessageScreen;

/**
 * Login screen
 */
public class LoginActivity extends FragmentActivity implements AuthLoginListener, StatusMessageDialogFragment.StatusMessageDialogListener {
    public static final String TAG = "LoginActivity";
    /**
     * Request code for the loading screen; onActivityResult sends its result to onLoadingComplete
     * or stores it as a pending error.
     */
    public static final int REQUEST_LOADING = 1233;
    /**
     * Request code for the content view; its return, whatever the result code, ends the login
     * screen.
     */
    public static final int REQUEST_KILL_LOGIN = 1234;

    /**
     * Container of the auth fragment; its visibility decides whether the show and hide animations
     * run.
     */
    private FrameLayout mAuthPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        mAuthPanel = (FrameLayout) findViewById(R.id.login_panel_auth);
        // Skips setup when the fragment manager has already restored a fragment into the panel
        // after recreation, so modules are not added twice.
        Fragment currentAuth = getSupportFragmentManager().findFragmentById(R.id.login_panel_auth);
        if (currentAuth == null) {
            setupAuthModules();
        }
    }

    /**
     * Subclasses may supply another layout, which must still contain the login_panel_auth
     * container that onCreate looks up.
     */
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Report to analytics
        AnalyticsController.getInstance().activityStarted(this);
        MultitaskingTracker.getInstance().activityStarted(this);

        // The presenter is created once and reused across start and stop cycles; it is attached
        // here and detached in onStop.
        if (mStatusMessagePresenter == null) {
            mStatusMessagePresenter = new StatusMessagePresenterImpl();
        }
        mStatusMessagePresenter.attachScreen(sms);
    }

    StatusMessagePresenter mStatusMessagePresenter;

    /**
     * Screen callbacks for the status presenter; errors are only logged, and only for the status
     * header error code, together with the client header that was built.
     */
    StatusMessageScreen sms = new StatusMessageScreen() {

        @Override
        public void onError(IncrowdException exception) {
            if (ErrorCodes.API_STATUS_HEADER_ERROR == exception.getCode()) {
                DLog.e(TAG, getClass().getSimpleName() + ".onError() Incorrect X-ICP-CLIENT-header:" + LibraryApp.getGlobals().buildHeaderXICPClient(), exception);
            }
        }

        @Override
        public void onStatusMessage(StatusMessageApiResponses.StatusMessage statusMessage) {
            //Dismiss current shown dialog
            Fragment frag = getSupportFragmentManager().findFragmentByTag("onStatusMessage");
            // Any dialog still shown under the same tag is dismissed first so only one status
            // dialog is visible; dismissAllowingStateLoss does not throw if the activity state was
            // already saved.
            if (frag != null) {
                if (frag instanceof DialogFragment) {
                    ((DialogFragment) frag).dismissAllowingStateLoss();
                }
            }

            //Show new dialog
            StatusMessageDialogFragment dialogFragment = StatusMessageDialogFragment.newDialog(statusMessage);
            dialogFragment.show(getSupportFragmentManager(), "onStatusMessage");
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        LibraryApp.getCurrent().onAppStarted(this);

        // Show pending issues
        if (mPendingException != null) {
            LibraryApp.getCurrent().getExceptionHandler().handleLoginError(this, mPendingException);
            mPendingException = null;
        }

        showAuthModulePanel();
    }

    IncrowdException mPendingException = null;

    @Override
    protected void onStop() {
        super.onStop();

        // Report to analytics
        AnalyticsController.getInstance().activityStopped(this);
        MultitaskingTracker.getInstance().activityStopped(this);

        // Relies on onStart having run, since the presenter is created there.
        mStatusMessagePresenter.detachScreen();
    }

    @Override
    public void onOpenLink(@NonNull StatusMessageApiResponses.StatusLink link) {
        //open link with web browser
        Intent openBrowser = new Intent(Intent.ACTION_VIEW);
        // The link's href is handed to whatever app handles ACTION_VIEW for that URI.
        openBrowser.setData(Uri.parse(link.getHref()));
        startActivity(openBrowser);
    }

    public void showAuthModulePanel() {
        // Animate panel in
        if (mAuthPanel.getVisibility() != View.VISIBLE) {
            mAuthPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_show));
            mAuthPanel.setVisibility(View.VISIBLE);
        }
    }

    public void hideAuthModulePanel() {
        // Animate panel out
        if (mAuthPanel.getVisibility() != View.GONE) {
            mAuthPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_hide));
            mAuthPanel.setVisibility(View.GONE);
        }
    }


    public void setupAuthModules() {
        // Get current user
        User user = loadLastUser();

        // Prepare auth args
        Bundle extra = createAuthBundle(user);

        // Find default auth module
        final AuthModule defaultModule = LibraryApp.getCurrent().getAuthFactory().getDefaultModule();

        // Create auth screen and attach arguments
        Fragment login = defaultModule.createLoginFragment();
        login.setArguments(extra);

        // Add auth screen to panel
        getSupportFragmentManager().beginTransaction().replace(R.id.login_panel_auth, login).commit();

        // If current user prefers other module, switch to that module instead
        // This will add the correct screen to the back stack
        if (user != null) {
            // The default module's fragment is committed without a back stack entry, so a
            // preferred module pushed by startModule can later be popped by cancelModule to return
            // to it; the switch is skipped for an empty key, a key equal to the default ignoring
            // case, or a key with no module.
            String moduleKey = user.getAuthModuleKey();
            if (!TextUtils.isEmpty(moduleKey) && !moduleKey.equalsIgnoreCase(defaultModule.getKey())) {
                AuthModule preferred = LibraryApp.getCurrent().getAuthFactory().getModule(moduleKey);
                if (preferred != null) {
                    startModule(preferred, user);
                }
            }
        }
    }


    /**
     * Wraps the user, which may be null, under EXTRA_USER; each login fragment gets a new bundle.
     */
    protected static Bundle createAuthBundle(User user) {
        Bundle extra = new Bundle();
        extra.putSerializable("EXTRA_USER", user);
        return extra;
    }

    @Override
    public void startModule(@NonNull AuthModule module, User user) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Create screen
        Fragment auth = module.createLoginFragment();
        auth.setArguments(createAuthBundle(user));

        // Replace panel content
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // The first pair plays when the new module enters; the second pair plays when the back
        // stack is popped, sliding the other way.
        trans.setCustomAnimations(R.anim.login_slide_in_right, R.anim.login_slide_out_left, R.anim.login_slide_in_left, R.anim.login_slide_out_right);
        trans.replace(R.id.login_panel_auth, auth);
        trans.addToBackStack(null);
        trans.commit();
    }

    @Override
    public void cancelModule() {
        // Pops the module last pushed by startModule; with an empty back stack nothing changes.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onError(@NonNull IncrowdException exception) {
        LibraryApp.getCurrent().getExceptionHandler().handleLoginError(LoginActivity.this, exception);
        // The error code is sent to analytics as the event value.
        AnalyticsController.getInstance().trackEvent("Authentication", "Login failed", "Error code", (long) exception.getCode());
    }

    /**
     * On login succeed
     */
    @Override
    public void onAuthSuccess(User user) {
        hideAuthModulePanel();

        // Save current user
        saveLastUser(user);

        // Store user
        LibraryApp.getCurrent().setCurrentUser(user);

        // Report to analytics
        AnalyticsController.getInstance().trackEvent("Authentication", "Login", null, null);

        // Sync push settings with backend
        LibraryApp.getCurrent().getPushController().syncPushSettings();

        // Show loading screen once the panel animation has ended
        Animation mAuthPanelAnimation = mAuthPanel.getAnimation();
        // hideAuthModulePanel has just started the hide animation if the panel was visible; while
        // it runs, the loading screen waits for its end, otherwise it starts at once. Setting the
        // listener replaces any listener the animation already had.
        if (mAuthPanelAnimation != null && !mAuthPanelAnimation.hasEnded()) {
            mAuthPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showLoadingScreen();
                }
            });
        } else {
            showLoadingScreen();
        }
    }


    protected User loadLastUser() {
        SecurePreferences sp = new SecurePreferences(this);
        // Only the username is kept in secure preferences; the full user comes from user storage,
        // and with no saved name the result is null.
        String username = sp.getString("login.last_user", null);
        return username != null ? LibraryApp.getCurrent().getUserStorage().getUser(username) : null;
    }

    protected void saveLastUser(User user) {
        SecurePreferences sp = new SecurePreferences(this);
        SecurePreferences.Editor editor = sp.edit();
        // Overwrites the previous last username, which loadLastUser reads on the next setup.
        editor.putString("login.last_user", user.getUserName());
        editor.apply();
    }


    protected void showLoadingScreen() {
        Intent startLoadingIntent = new Intent("incrowd.intent.action.LOADING");
        // The app id is added as a category, so the loading action is matched only together with
        // that category.
        startLoadingIntent.addCategory(LibraryApp.getGlobals().APP_ID);
        startActivityForResult(startLoadingIntent, REQUEST_LOADING);
    }

    protected void onLoadingComplete() {
        // Start view
        Intent viewIntent = new Intent("incrowd.intent.action.VIEW_CONTENT");
        viewIntent.addCategory(LibraryApp.getGlobals().APP_ID);

        // Get intent that started this activity
        Intent in = getIntent();
        // A route passed to the login screen is forwarded once to the content view and then
        // removed from the stored intent, so a later load does not reuse it.
        if (true == in.hasExtra(("incrowd.intent.extra.SHOW_ROUTE"))) {
            // Send route to view screen
            viewIntent.putExtra("incrowd.intent.extra.SHOW_ROUTE", in.getStringExtra("incrowd.intent.extra.SHOW_ROUTE"));
            // Remove the extra after use
            in.removeExtra("incrowd.intent.extra.SHOW_ROUTE");
            setIntent(in);
        }
        startActivityForResult(viewIntent, REQUEST_KILL_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.d(TAG, getClass().getSimpleName() + ".onActivityResult() all actions finished");

        // Loading complete?
        if (REQUEST_LOADING == requestCode) {
            // A non-OK result carrying data becomes a pending exception for onResume; a non-OK
            // result without data reports nothing.
            if (resultCode == Activity.RESULT_OK) {
                onLoadingComplete();
            } else {
                if (data != null) {
                    mPendingException = IncrowdException.fromIntent(data);
                }
            }
        }
        // Back in view screen. Finish Login screen
        else if (REQUEST_KILL_LOGIN == requestCode) {
            // Returning from the content view clears the session before the login screen closes.
            LibraryApp.getCurrent().setSession(null);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
