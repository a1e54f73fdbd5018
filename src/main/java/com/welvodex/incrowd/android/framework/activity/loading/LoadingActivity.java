/*
 * Runs startup work behind a loading screen: onCreate builds a LoadingActionManager and queues
 * actions for an optional splash download, menu loading, contact and location definitions, and an
 * optional auth picker, and onResume and onPause start and stop that queue with the activity. Each
 * action reports back through finish, and once the manager's running and scheduled lists are both
 * empty its OnFinished listener finishes this activity with the last result set: RESULT_OK by
 * default, or RESULT_CANCELED with the error stored in an Intent if menus fail. Placeholder
 * actions, added and removed by name, hold the queue open while the auth dialog or the media menu
 * scan is pending.
 */
package com.welvodex.incrowd.android.framework.activity.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.MediaAttachment;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.database.model.MediaItemGap;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.OfferAuthModulesDialog;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * LoadingActivity is a general purpose Activity, used to do pre-start configuration
 * such as a progressbar, restore & sync operations.
 * <p/>
 * In case of a failure, this activity will log the error and fail with RESULT_CANCELLED
 * so it's parent activity can make decisions what to do
 */
public class LoadingActivity extends FragmentActivity implements View.OnClickListener, OfferAuthModulesDialog.FirstLoginPickerListener {
    /**
     * Log tag used here and by LoadingActionManager.
     */
    public static final String TAG = "Loading";

    /**
     * Created in onCreate before any action is added; the queue is not running until onResume, so
     * actions added in onCreate wait in the scheduled list until then.
     */
    private LoadingActionManager mActionManager;


    // views, called setContent before using them
    private View mLoadingContainer;
    /**
     * Bound in onContentChanged, which setContentView triggers, so these are non-null from
     * onCreate onward.
     */
    private TextView mLoadingText;
    private View mSplashContainer;
    private ImageView mSplashImage;
    private Button mSplashDismiss;

    /**
     * Used both as the placeholder action name and as the dialog's fragment tag.
     */
    private static final String ACTION_PICK_AUTH = "ACTION_PICK_AUTH";
    /**
     * Placeholder name that keeps the manager from finishing while media menus are checked.
     */
    private static final String ACTION_NUKE_MEDIA_STREAM = "ACTION_NUKE_MEDIA_STREAM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mark the window as secure
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Triggers onContentChanged, which binds and checks every view field.
        setContentView(R.layout.activity_loading);

        //Disable the actionbar on any built-in actionbar supports
        //this is however not backwards compatible, theme using Theme.Holo.Noactionbar accordingly where possible
        if (null != getActionBar()) {
            getActionBar().hide();
        }

        //default return value
        setResult(Activity.RESULT_OK);

        //register callback listener for API calls and manager to complete and startup
        mActionManager = new LoadingActionManager(this, mFinishedListener);

        //configure the manager with the callbacks to run
        registerActions();
        // Runs after registerActions; the current user must be non-null, since registerUserTasks
        // reads it.
        registerUserTasks(LibraryApp.getCurrent().getCurrentUser());

    }

    /**
     * Override onContentChanged so we can implement this layout over an already existing parent layout
     * To keep this class loosely coupled to the Loading Activity
     */
    @Override
    public void onContentChanged() {
        mLoadingContainer = findViewById(R.id.loading_container);
        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mSplashContainer = findViewById(R.id.splash_container);
        mSplashImage = (ImageView) findViewById(R.id.splash_image);
        mSplashDismiss = (Button) findViewById(R.id.splash_dismiss);

        // Collects one quoted id per missing view; if only the splash image is missing the message
        // becomes "Missing view id:'R.id.splash_image' ".
        String missingLayouts = "";
        missingLayouts += null == mLoadingContainer ? "'R.id.loading_container' " : "";
        missingLayouts += null == mLoadingText ? "'R.id.loading_text' " : "";
        missingLayouts += null == mSplashContainer ? "'R.id.splash_container' " : "";
        missingLayouts += null == mSplashImage ? "'R.id.splash_image' " : "";
        missingLayouts += null == mSplashDismiss ? "'R.id.splash_dismiss' " : "";
        // Fails at layout time so later calls never dereference a null view.
        if (false == TextUtils.isEmpty(missingLayouts)) {
            throw new RuntimeException("Missing view id:" + missingLayouts);
        }

        mSplashDismiss.setOnClickListener(this);
        // Initial state: loading view shown, splash image and dismiss button hidden.
        showLoadingView(true);
        showSplashDismissButton(false);
        showSplashScreenImage(false);

        super.onContentChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts every scheduled action, including those moved back by onPause, so their start
        // methods run again from the beginning.
        mActionManager.startQueue();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses each running action and moves it back to the scheduled list for the next
        // onResume.
        mActionManager.stopQueue();
    }


    @Override
    public void onClick(View v) {
        if (R.id.splash_dismiss == v.getId()) {
            //remove splash action from dismissal at first click, then deal with UI
            mActionManager.removeAction(mDismissAction);
            if (false == isFinishing()) {
                showLoadingView(true);
                showSplashScreenImage(false);
            }
        }
    }

    /**
     * Get a handle to the action manager
     * can be used to add various subactions to this list during onUpdate (Say you need to register a user for a certain device)
     *
     * @return actionManager that is used in this activity
     */
    protected LoadingActionManager getActionManager() {
        return mActionManager;
    }

    /**
     * Put a text to display while loading.
     *
     * @param text the display text.
     */
    public void setLoadingText(String text) {
        mLoadingText.setText(text);
    }

    /**
     * Show or hide the loading view.
     *
     * @param show show
     */
    public void showLoadingView(boolean show) {
        if (true == show) {
            mLoadingContainer.setVisibility(View.VISIBLE);
        } else {
            mLoadingContainer.setVisibility(View.GONE);
        }
    }

    public void showSplashScreenImage(boolean show) {
        if (true == show) {
            // Reads the same cache file the download action writes.
            File splash = getSplashScreenFile();
            String imageUri = Uri.fromFile(splash).toString();
            ImageLoader.getInstance().displayImage(imageUri, mSplashImage);
            // Fades the container in from fully transparent.
            mSplashContainer.setAlpha(0f);
            mSplashContainer.setVisibility(View.VISIBLE);
            mSplashContainer.animate().alpha(1f);
        } else {
            mSplashContainer.setVisibility(View.GONE);
        }
    }

    public void showSplashDismissButton(boolean show) {
        if (true == show) {
            mSplashDismiss.setVisibility(View.VISIBLE);
            //place button underneath the container and animate to final position
            mSplashDismiss.setY(mSplashContainer.getHeight());
            mSplashDismiss.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int targetHeight = mSplashDismiss.getMeasuredHeight();
            mSplashDismiss.animate().y(mSplashContainer.getHeight() - targetHeight);

        } else {
            mSplashDismiss.setVisibility(View.GONE);
        }
        // A hidden button is also disabled, so it cannot trigger onClick.
        mSplashDismiss.setEnabled(show);
    }


    protected void registerActions() {

        // The splash download is queued only when the global flag is set.
        if (true == LibraryApp.getGlobals().SPLASH_SCREEN_ENABLED) {
            ApiLoadingAction downloadSplashAction = new ApiLoadingAction("DownloadSplashAction") {
                @Override
                public void start(Context context) {
                    // Registers for the download callback broadcast before the download starts.
                    registerCallback(context, new IntentFilter("incrowd.android.services.api.DOWNLOAD_JOB_CALLBACK"));

                    // Locale.US keeps the whitelabel id's digits ASCII whatever the device locale.
                    String path = String.format(Locale.US, "whitelabel/%d/file/%s/binary", LibraryApp.getCurrent().getCurrentSession().whitelabelID, LibraryApp.getGlobals().SPLASH_SCREEN_KEY);
                    File splash = getSplashScreenFile();
                    // Any earlier splash file is removed before downloading again.
                    if (true == splash.exists()) {
                        //clear any existing file
                        splash.delete();
                    }
                    APIServiceHelper.downloadFile(context, splash, path);
                }

                @Override
                public void onSuccess(Context context, Intent callback) {
                    // Only an Ok result shows the splash and finishes the action through
                    // super.onSuccess; other results leave the action running.
                    if (APIJob.ApiJobResult.Ok == APIJob.ApiJobResult.getResultFromIntent(callback)) {
                        onSplashDownloadComplete();
                        // onSplashDownloadComplete has already queued mDismissAction, so removing
                        // this action does not empty the manager and the activity stays open for
                        // the splash.
                        super.onSuccess(context, callback);
                    }
                }
            };
            mActionManager.addAction(downloadSplashAction);
        }

        LoadingAction getMenusAction = new LoadingAction("GetMenusAction") {
            @Override
            public void start(Context context) {
                // Starts loading and then listens; onUpdate or onError finishes the action.
                MenuProvider menuProvider = DataProviderHolder.getInstance().get(MenuProvider.class);
                menuProvider.loadMenus();
                menuProvider.addUpdateListener(menuUpdateListener);
            }

            @Override
            public void pause(Context context) {
                // Paused actions stop receiving menu updates; start adds the listener again on
                // resume.
                MenuProvider menuProvider = DataProviderHolder.getInstance().get(MenuProvider.class);
                menuProvider.removeUpdateListener(menuUpdateListener);
                super.pause(context);
            }

            Listener menuUpdateListener = new Listener() {
                @Override
                public void onUpdate(DataProvider provider) {
                    // The media-scan placeholder is added before finish removes this action, so
                    // the manager never briefly reaches zero actions.
                    onGetMenusFinished();
                    finish(getApplicationContext());
                }

                @Override
                public void onError(DataProvider provider, IncrowdException error) {
                    DLog.w(TAG, getClass().getSimpleName() + ".onError()", error);

                    // The error is kept in the result Intent and the result becomes
                    // RESULT_CANCELED, but the action still finishes so the queue drains and the
                    // activity closes with that result.
                    Intent exception = new Intent();
                    error.storeInIntent(exception);

                    setResult(RESULT_CANCELED, exception);
                    finish(getApplicationContext());
                }
            };

        };
        mActionManager.addAction(getMenusAction);

        LoadingAction getContactDefinitions = new ApiLoadingAction("getContactDefinitions") {
            @Override
            public void start(Context context) {
                // The inherited onSuccess and onError finish the action, which unregisters this
                // receiver.
                registerCallback(context, new IntentFilter("framework.services.api.CONTACTS_DETAILS_JOB_CALLBACK"));
                APIServiceHelper.updateContactsDetailDefinitions(context);
            }
        };
        mActionManager.addAction(getContactDefinitions);

        LoadingAction getLocationDefinitions = new ApiLoadingAction("getLocationDefinitions") {
            @Override
            public void start(Context context) {
                registerCallback(context, new IntentFilter("framework.services.api.LOCATIONS_DETAILS_JOB_CALLBACK"));
                APIServiceHelper.updateLocationsDetailDefinitions(context);
            }
        };
        mActionManager.addAction(getLocationDefinitions);

    }

    protected File getSplashScreenFile() {
        // Creates cacheDir/resources on first use; download and display both use this path.
        File dir = new File(getCacheDir(), "resources");
        if (false == dir.exists()) {
            dir.mkdirs();
        }
        File splash = new File(dir, "splash");
        return splash;
    }

    //start splash timer
    protected void onSplashDownloadComplete() {
        // Swaps the loading view for the splash and queues mDismissAction, which starts at once
        // while the queue is running.
        showLoadingView(false);
        showSplashScreenImage(true);
        mActionManager.addAction(mDismissAction);
    }

    /**
     * Adds a name placeholder, scans all menus, and removes the placeholder by name on both
     * success and error, so loading cannot finish mid-scan.
     */
    protected void onGetMenusFinished() {
        /**
         * Clear incomplete media menus if necessary
         * This auto nukes all menus which predate the menu's last reset
         * */
        mActionManager.addAction(ACTION_NUKE_MEDIA_STREAM);
        MenuProvider menus = DataProviderHolder.getInstance().get(MenuProvider.class);
        menus.getAllMenus(new Callback<List<Menu>>() {
            @Override
            public void onSuccess(List<Menu> allMenus) {
                for (int i = 0; i < allMenus.size(); i++) {
                    Menu menu = allMenus.get(i);
                    // Only menus whose type matches "mediastream", ignoring case, are checked.
                    if (menu.getType().equalsIgnoreCase("mediastream")) {
                        DLog.i(TAG, "NukeMediaAction.onSuccess() found mediastream menu:" + menu);
                        nukeMediaMenuIfNecessary(menu);
                    }
                }
                mActionManager.removeAction(ACTION_NUKE_MEDIA_STREAM);
            }

            @Override
            public void onError(IncrowdException error) {
                mActionManager.removeAction(ACTION_NUKE_MEDIA_STREAM);
            }
        });
    }


    protected void registerUserTasks(User user) {
        // Both the global flag and the user's own flag must be set.
        if (true == LibraryApp.getGlobals().AUTH_MODULES_ENABLED && user.getOfferAuthModules()) {
            //keep the manager from finishing until the picker is dismissed
            showAuthModulePicker();
        }
    }

    protected void showAuthModulePicker() {
        // The placeholder is queued before the dialog shows, so the manager cannot finish while it
        // is open.
        mActionManager.addAction(ACTION_PICK_AUTH);
        OfferAuthModulesDialog authPicker = new OfferAuthModulesDialog();
        authPicker.show(getSupportFragmentManager(), ACTION_PICK_AUTH);
    }

    @Override
    public void onOfferAuthDismiss(boolean authSelected) {
        // Removed whether or not an auth module was picked, letting loading continue.
        mActionManager.removeAction(ACTION_PICK_AUTH);
    }

    @Override
    public void onOfferAuthError(@NonNull IncrowdException exception) {
        DLog.e(TAG, getClass().getSimpleName() + ".onOfferAuthError()", exception);
        // An auth error is logged and, like dismissal, releases the placeholder.
        mActionManager.removeAction(ACTION_PICK_AUTH);
    }

    /////////////////////////////////////////////////////////
    ///  ACTION BLOCK                                    ///
    /////////////////////////////////////////////////////////

    private LoadingActionManager.OnFinished mFinishedListener = new LoadingActionManager.OnFinished() {
        @Override
        public void onAllFinished(LoadingActionManager manager) {
            // Activity.finish, returning whatever result was last set.
            DLog.d(TAG, getClass().getSimpleName() + ".onAllFinished() all actions finished");
            //finalize loading
            finish();
        }
    };

    /**
     * Never calls finish itself; it is removed only when the dismiss button is clicked. Each
     * start, including a restart after onPause, posts another delayed reveal of the button.
     */
    LoadingAction mDismissAction = new LoadingAction("DismissSplashAction") {
        @Override
        public void start(Context context) {
            // Shows the dismiss button after the configured timeout.
            mSplashContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSplashDismissButton(true);
                }
            }, LibraryApp.getGlobals().SPLASH_SCREEN_DISMISS_TIMEOUT);
        }
    };

    protected void nukeMediaMenuIfNecessary(Menu mediaMenu) {
        // One stored timestamp per menu identifier.
        String keyName = "menu_nuke_" + mediaMenu.getStringIdentifier();
        SecurePreferences secPrefs = new SecurePreferences(this);
        // A missing key reads as 0L, the epoch, so any reset date after the epoch triggers the
        // first wipe.
        Date lastNuke = new Date(secPrefs.getLong(keyName, 0L));

        // Wipes when the stored time is earlier than the menu's reset date: stored 1000 ms against
        // reset 2000 ms compares below zero and wipes, then 2000 is stored, so the next run
        // compares equal and skips.
        if (mediaMenu.getLastResetDate() != null && (lastNuke == null || lastNuke.compareTo(mediaMenu.getLastResetDate()) < 0)) {
            DLog.i("LoadingActivity", getClass().getSimpleName() + ".nukeMediaMenuIfNecessary()" + "Nuking menu:" + mediaMenu.getStringIdentifier() + "\t lastNuke:" + lastNuke + "\t menu.lastReset:" + mediaMenu.getLastResetDate());
            CDICStorage storage = LibraryApp.getCurrent().getStorage();
            List<MediaItem> menuItems = MediaItem.getItemsForMenuId(storage, mediaMenu.getObjectId());
            List<MediaItemGap> gaps = MediaItemGap.getGapsForMenuId(storage, mediaMenu.getObjectId());
            //fetch all attachments as well

            List<MediaAttachment> attachments = new ArrayList<>();
            // Attachments are gathered from the items before the items are deleted.
            for (MediaItem item : menuItems) {
                attachments.addAll(item.getAttachments());
            }
            // The three deletes commit together; the timestamp is written only after the
            // transaction ends.
            storage.beginTransaction();
            storage.delete(attachments);
            storage.delete(menuItems);
            storage.delete(gaps);
            storage.setTransactionSuccessful();
            storage.endTransaction();

            //set the preference
            secPrefs.edit().putLong(keyName, mediaMenu.getLastResetDate().getTime()).apply();
        }
    }
}
