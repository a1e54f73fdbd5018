/*
 * Runs a settings screen that shows the current user's name and auth module, opens the disclaimer
 * and the license list, logs out, and keeps a push-message switch in step with the push
 * controller. The switch is read from the controller in onResume and written back in onPause, so a
 * toggle is stored only when the screen pauses. Tapping the background the set number of times
 * shows a dialog with the app flavor and versions. As an AuthListener, the fragment opens the auth
 * picker after a successful auth. When there are too many attempts, it clears the user's auth
 * module and logs out through a dialog that cannot be dismissed, and it passes any other error to
 * the host activity.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.welvodex.incrowd.android.framework.utils.MultiClickListener;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.AuthPickerFragment;
import com.fendevo.android.core.auth.User;

/**
 * This contains the default business logic of the settings page for apps in this library.
 * Extend this and define the actions/views yourself.
 */
public class SettingsDefaultFragment extends ContentFragment implements View.OnClickListener, AuthListener {
    private static final String TAG = "SettingsFragment";
    private static final String HTML_DISCLAIMER_FILE_NAME = "disclaimer_android.html";

    /**
     * INTERVAL and NO_OF_CLICKS are handed to MultiClickListener as its interval and click count,
     * and its onMultiClick opens the version dialog.
     */
    private static final long INTERVAL = 1500;
    private static final int NO_OF_CLICKS = 4;

    private TextView mUsernameTextView;
    private Switch mPushSwitch;

    private View mAuthModuleRow;
    private TextView mAuthModuleTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The logout, disclaimer, license and auth rows share this fragment's onClick, which tells
        // them apart by view id.
        view.findViewById(R.id.fragment_settings_logout).setOnClickListener(this);
        view.findViewById(R.id.fragment_settings_disclaimer).setOnClickListener(this);
        view.findViewById(R.id.fragment_settings_license_policy).setOnClickListener(this);
        mUsernameTextView = (TextView) view.findViewById(R.id.fragment_settings_username);
        mPushSwitch = (Switch) view.findViewById(R.id.fragment_settings_pushMessages);

        mAuthModuleRow = view.findViewById(R.id.fragment_settings_auth_row);
        mAuthModuleTextView = (TextView) view.findViewById(R.id.fragment_settings_auth_name);
        // The listener is set even when updateUI then hides the row because auth modules are
        // disabled.
        view.findViewById(R.id.fragment_settings_auth_row).setOnClickListener(this);

        // The listener sits on the root view, so only taps that no child with its own click
        // listener takes count toward the version dialog.
        view.setOnClickListener(new MultiClickListener(NO_OF_CLICKS, INTERVAL) {
            @Override
            public void onMultiClick(View v) {
                createVersionDialog();
            }
        });

        // The fields are filled as soon as the view exists; onResume fills them again so that
        // changes made while the screen was away appear.
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsController.getInstance().trackScreen("Settings");
        updateUI();
        // The switch is set from the push controller on every resume, which undoes any unsaved
        // change from before a pause.
        mPushSwitch.setChecked(LibraryApp.getCurrent().getPushController().isPushEnabled());
    }

    @Override
    public void onPause() {
        // The switch state is written before super.onPause, and this is the only place a toggle
        // reaches the push controller.
        LibraryApp.getCurrent().getPushController().setPushEnabled(mPushSwitch.isChecked());
        super.onPause();
    }


    @Override
    public String getTitle() {
        return getString(R.string.settings_title);
    }

    /**
     * Performs any UI updates necessary reflecting the up to date data.
     */
    protected void updateUI() {
        // A current user must exist, since its name is read without a null check.
        User user = getCurrentUser();
        mUsernameTextView.setText(user.getUserName());

        // With auth modules disabled, the row is hidden; with them enabled, it shows the module's
        // name, or auth_none when the user's key matches no module.
        if (true == LibraryApp.getGlobals().AUTH_MODULES_ENABLED) {
            AuthModule authModule = getAuthModule(user.getAuthModuleKey());
            if (authModule != null) {
                mAuthModuleTextView.setText(authModule.getName());
            } else {
                mAuthModuleTextView.setText(R.string.auth_none);
            }
        } else {
            mAuthModuleRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (R.id.fragment_settings_disclaimer == viewId) {
            String fragmentTitle = getString(R.string.fragment_settings_button_disclaimer);

            Intent i = new Intent();
            i.putExtra("incrowd.defines.TYPE", "settings");
            i.putExtra("incrowd.defines.LAYOUT", "_html_presenter");
            i.putExtra("incrowd.defines.html_file_name", HTML_DISCLAIMER_FILE_NAME);
            i.putExtra("incrowd.defines.html_presenter_title", fragmentTitle);
            startFragment(i);

        } else if (R.id.fragment_settings_license_policy == viewId) {
            Intent i = new Intent();
            i.putExtra("incrowd.defines.TYPE", "settings");
            i.putExtra("incrowd.defines.LAYOUT", "_license");
            startFragment(i);

        } else if (R.id.fragment_settings_logout == viewId) {
            onLogout();

        } else if (R.id.fragment_settings_auth_row == viewId) {
            onAuthRowClicked();

        }
    }

    public final void onLogout() {
        LibraryApp.getCurrent().logout();
    }

    public void createVersionDialog() {
        // The message holds three label-and-value pairs separated by blank lines: the flavor, the
        // version name and the long version name.
        DialogFragment dialog = GenericDialogFragment.newDialog(
                getString(R.string.app_info_title),
                getString(R.string.app_info_message_flavour_title) + LibraryApp.getGlobals().APP_FLAVOR + "\n\n"
                + getString(R.string.app_info_message_version_title) + LibraryApp.getGlobals().APP_VERSION_NAME + "\n\n"
                + getString(R.string.app_info_message_version_long_title) + LibraryApp.getGlobals().APP_VERSION_NAME_LONG,
        R.string.app_info_ok_button);
        dialog.show(getFragmentManager(), TAG);
    }

    /*****************************************************************************************
     * AUTH
     *****************************************************************************************/
    protected void onAuthRowClicked() {
        // When the user's module key matches no module, the factory's default module supplies the
        // dialog.
        User user = getCurrentUser();
        AuthModule currentAuth = getAuthFactory().getModule(user.getAuthModuleKey());
        if (currentAuth == null) {
            currentAuth = getAuthFactory().getDefaultModule();
        }
        DialogFragment authDialog = currentAuth.createAuthDialog();
        // The dialog is shown through the child fragment manager, which ties it to this fragment
        // rather than to the activity.
        authDialog.show(getChildFragmentManager(), null);
    }

    public void showAuthPicker() {
        startFragment(new AuthPickerFragment());
    }

    public User getCurrentUser() {
        return LibraryApp.getCurrent().getCurrentUser();
    }

    public AuthModule getAuthModule(String key) {
        return getAuthFactory().getModule(key);
    }

    public AuthFactory getAuthFactory() {
        return LibraryApp.getCurrent().getAuthFactory();
    }

    @Override
    public void onAuthSuccess(User user) {
        // The authenticated user passed in is not used; success always opens the auth picker.
        showAuthPicker();
    }

    @Override
    public void onError(@NonNull IncrowdException exception) {
        if (ErrorCodes.APP_USER_TOO_MUCH_ATTEMPTS == exception.getCode()) {
            User user = LibraryApp.getCurrent().getCurrentUser();
            // The cleared module is saved before the dialog is shown, so the reset persists when
            // the dialog's button logs the user out.
            user.resetAuthModule();
            user.save();

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LibraryApp.getCurrent().logout();
                }
            };

            GenericDialogFragment dialog = GenericDialogFragment.newDialog(listener, null, getString(R.string.auth_error_max_attempts), R.string.ok);
            // The dialog cannot be cancelled, so its button, which logs out, is the only way to
            // leave it.
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "BruteForceDialog");

        } else {
            // Errors with any other code are handled by the host activity, not shown here.
            getHostActivity().onError(exception);
        }
    }

}
