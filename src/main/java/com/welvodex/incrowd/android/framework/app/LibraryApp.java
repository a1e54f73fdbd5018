package com.welvodex.incrowd.android.framework.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvodex.android.cdac.secure.CryptographyUtils;
import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.attachment.AttachmentController;
import com.welvodex.incrowd.android.framework.content.FragmentResolver;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.welvodex.incrowd.android.framework.imageloader.ImageLoaderFactory;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonObjects;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.migrate.Migrate;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.PreferencesUserStorage;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.UserStorage;
import com.fendevo.android.core.auth.password.PasswordModule;
import com.fendevo.android.core.auth.pin.PinAuthModule;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.impl.EventProviderImpl;
import com.fendevo.android.core.dataproviders.impl.LinkProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MenuProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MessageProviderImpl;
import com.fendevo.android.core.dataproviders.processor.EventProcessor;
import com.fendevo.android.core.dataproviders.processor.LinkProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuProcessor;
import com.fendevo.android.core.dataproviders.processor.MessageProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.EventProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.LinkProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.MenuProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.MessageProcessorImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base Application class for this project that MAY be extended.
 * All required and additional Application settings,data and classes should be placed in this class.
 * All fields declared should be initialized in createSingletons();
 * Methods like onCreate(); are also overridable.
 *
 */
@SuppressWarnings("unused")
public class LibraryApp extends Application {
    protected static final String TAG = "LibraryApp";

    public static final String ACTION_LOADING = "incrowd.intent.action.LOADING";
    public static final String ACTION_LOGIN = "incrowd.intent.action.LOGIN";
    public static final String ACTION_VIEW_CONTENT = "incrowd.intent.action.VIEW_CONTENT";
    public static final String ACTION_OPEN_VIDEO  = "incrowd.intent.action.OPEN_VIDEO";

    public static final String EXTRA_ROUTE = "incrowd.intent.extra.SHOW_ROUTE";

    /**
     * Instance to the currently running Application
     */
    private static LibraryApp sApp = null;

    /**
     * See {@link LibraryGlobals}
     */
    private LibraryGlobals mGlobals = null;
    /**
     * See {@link FragmentResolver}
     */
    private FragmentResolver mFragmentResolver = null;
    /**
     * See {@link ExceptionHandler}
     */
    private ExceptionHandler mExceptionHandler = null;
    /**
     * See {@link DataProviderHolder}
     */
    private DataProviderHolder mDataProviderHolder = null;
    /**
     * See {@link DataProcessorHolder}
     */
    private DataProcessorHolder mDataProcessorHolder = null;

    /**
     * See {@link CDICStorage}
     */
    private CDICStorage mStorage = null;
    /**
     * See {@link PushController}
     */
    private PushController mPushController = null;
    /**
     * See {@link AuthFactory}
     */
    private AuthFactory mAuthFactory = null;
    /**
     * See {@link UserStorage}
     */
    private UserStorage mUserStorage = null;
    /**
     * Current user info
     * See {@link User}
     */
    private User mUser = null;
    /**
     * Current session info
     * See {@link Session}
     */
    private Session mSession = null;

    private boolean mAppStarted = false;

    public LibraryApp() {
        super();
        sApp = this;
    }

    /**
     * Override to link custom LibraryGlobals for this app
     * @return the configured {@link LibraryGlobals} for this app
     */
    @NonNull
    protected LibraryGlobals getGlobalsInternal() {
        return new LibraryGlobals();
    }

    /**
     * Override to link custom FragmentResolver for this app
     * @return the configured {@link FragmentResolver} for this app
     */
    @NonNull
    protected FragmentResolver getFragmentResolverInternal() {
        return new FragmentResolver();
    }


    @NonNull
    protected ImageLoaderConfiguration.Builder getImageLoaderConfigBuilder() {
        return ImageLoaderFactory.createImageLoaderConfig(this);
    }

    /**
     * @return currently running LibraryApp that is called by Android
     */
    @NonNull
    public static LibraryApp getCurrent() {
        return sApp;
    }

    /**
     * Get {@link LibraryGlobals} of application
     * @return the current {@link LibraryGlobals}
     */
    public static LibraryGlobals getGlobals() {
        return getCurrent().mGlobals;
    }

    /**
     * Get static instance to the {@link FragmentResolver}
     * @return static {@link FragmentResolver} instance
     */
    public static FragmentResolver getFragmentResolver() {
        return getCurrent().mFragmentResolver;
    }

    /**
     * Get instance to the {@link ExceptionHandler}
     * @return {@link ExceptionHandler}
     */
    public ExceptionHandler getExceptionHandler() {
        return mExceptionHandler;
    }

    /**
     * Get instance to the {@link PushController}
     * @return {@link PushController}
     */
    public PushController getPushController() {
        return mPushController;
    }

    /**
     * Get instance to the {@link AuthFactory}
     * @return {@link AuthFactory}
     */
    public AuthFactory getAuthFactory() {
        return mAuthFactory;
    }

    /**
     * Setup user storage.
     * Stores currently logged in user to remember until incrowd api session expires or user is logged out.
     * @return userstorage or null
     */
    public UserStorage getUserStorage() {
        return mUserStorage;
    }

    /**
     * Get user
     * @return user or null if not logged in
     */
    public User getCurrentUser() {
        return mUser;
    }

    /**
     * Get session
     * @return session or null if not set
     */
    @Nullable
    public Session getCurrentSession() {
        return mSession;
    }

    /**
     * Check if session is valid
     * @return true if session is not null and valid
     */
    public boolean isCurrentSessionValid() {
        return (null != mSession && true == mSession.isValid());
    }

    /**
     * Creation of singletons
     * This method is called at the start of onCreate();
     */
    protected void createSingletons() {
        mGlobals = getGlobalsInternal();
        mGlobals.ensureValues();
        mFragmentResolver = getFragmentResolverInternal();
        mExceptionHandler = new ExceptionHandler();
        mPushController = new PushController();
        mAuthFactory = new AuthFactory();
        mUserStorage = new PreferencesUserStorage(sApp);
    }

    /**
     * Standard Android method called for all global Application initialisation.
     * Creates and initializes the singletons, the image loader and the database libs.
     */
    @Override
    public void onCreate() {
        createSingletons();

        if (true == this.getGlobals().APP_DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            //enabling dlog
            DLog.enable();
        }
        super.onCreate();

        //init image loader
        ImageLoaderConfiguration.Builder imageLoaderBuilder = getImageLoaderConfigBuilder();
        ImageLoader.getInstance().init(imageLoaderBuilder.build());

        //Mandatory step for using SQLCipher: load the native libs!!
        SQLiteDatabase.loadLibs(this);

        initSingletons();

        migrateIfNeeded();
    }

    protected void initSingletons() {
        mPushController.init(this);

        try {
            File attachmentDir = new File(getCacheDir(), "attachments");
            File tmpCache = new File(attachmentDir, "downloads");
            File offlineCache = new File(getFilesDir(), "offline_available");
            AttachmentController.initInstance(offlineCache, tmpCache, this);
        } catch (FileNotFoundException fe) {
            throw new RuntimeException("No cache dir available, critical error!", fe);
        }

        //activate authentication modules for the callback system
        mAuthFactory.registerModule(new PasswordModule());
        if (this.getGlobals().AUTH_MODULES_ENABLED && this.getGlobals().AUTH_MODULE_PIN_ENABLED) {
            mAuthFactory.registerModule(new PinAuthModule());
        }
    }

    protected void migrateIfNeeded() {
        Migrate migrate = new Migrate();
        migrate.execute(this);
    }

    /**
     * Method to be called from app on start, intent action.view or on start splashscreen.
     * @param launcherActivity current launcher activity
     */
    public void onAppStarted(Activity launcherActivity) {
        if (false == mAppStarted) {
            mPushController.onStart(launcherActivity);
            mAppStarted = true;
        }
    }

    /**
     * Start the login activity to show the choose login method image and make sure this is the only
     * activity running in the stack.
     *
     */
    public void startLogin() {
        startLogin(null);
    }

    /**
     * Start the login activity to show the choose login method image and make sure this is the only
     * activity running in the stack.
     * @param extras to use for the intent
     */
    public void startLogin(Bundle extras) {
        //start custom login activity, caller finish.
        Intent intent = new Intent(LibraryApp.ACTION_LOGIN);
        intent.addCategory(getGlobals().APP_ID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Logout the user from the Incrowd platform
     */
    public void logout() {
        APIServiceHelper.logoutSession(this);

        startLogin();

        AnalyticsController.getInstance().trackEvent("Authentication",
                "Logout", null, null);
    }

    public final void setCurrentUser(@Nullable User user) {
        mUser = user;
    }

    /**
     * Check the last significant change of the session against the stored one.
     * Use this when implementing a callback for the apireceiver for a new session
     * @param newSession new incrowd session
     * @return true if the last significant change differs and the storage should be rebuilt
     */
    @SuppressWarnings("WeakerAccess")
    public boolean verifyLastSignificantChange(JsonObjects.JsonSession newSession) {
        boolean nukeStorage = false;
        SecurePreferences preferencs = new SecurePreferences(this);
        SecurePreferences.Editor editor = preferencs.edit();

        String storePreferencesKey = "incrowd.framework.PreferenceDefines__store_nuke__" + newSession.userId;

        String preferencsLastChange = preferencs.getString(storePreferencesKey, null);
        //If lastSignificantChange differs between new session and preferences, store the new value and signal a rebuild.
        if (newSession.user.lastSignificantChange != null &&
                !newSession.user.lastSignificantChange.equalsIgnoreCase(preferencsLastChange)) {

            DLog.d(TAG, this.getClass().getSimpleName() + ".verifyLastSignificantChange() preferencs.lastChange:" + preferencsLastChange);
            DLog.d(TAG, this.getClass().getSimpleName() + ".verifyLastSignificantChange() session.lastChange:" + newSession.user.lastSignificantChange);
            DLog.d(TAG, this.getClass().getSimpleName() + ".verifyLastSignificantChange() Last significant change mismatch-->NUKE()....");
            editor.putString(storePreferencesKey, newSession.user.lastSignificantChange).commit();
            nukeStorage = true;
        }
        return nukeStorage;
    }

    /**
     * Reset the data holders and open a new storage if session is set; a null session only clears the current one
     * @param session incrowd session
     */
    @SuppressWarnings("WeakerAccess")
    public final void setSession(JsonObjects.JsonSession session) {
        invalidateStorage();

        if (null != mDataProviderHolder) {
            mDataProviderHolder.stop();
        }
        mDataProviderHolder = createDataProviderHolder();
        registerDataProviders(mDataProviderHolder);
        if (null == mDataProcessorHolder) {
            mDataProcessorHolder = createDataProcessorHolder();
        } else {
            mDataProcessorHolder.clear();
        }
        registerDataProcessors(mDataProcessorHolder);

        mSession = null;
        if (null != session) {
            String databaseName = generateStorageName(session.user.username);
            String password = getStoragePassword(databaseName);

            //remove data on last significant change mismatch
            boolean rebuildStorage = this.verifyLastSignificantChange(session);
            if (true == rebuildStorage) {
                deleteDatabase(databaseName);
            }
            mStorage = openStorage(databaseName, password);
            //update session in database
            Session dbSession = mStorage.getEntityInstance(Session.class);
            dbSession.updateWith(session);
            getStorage().save(dbSession);
            mSession = dbSession;

            getDataProviderHolder().start(this);
        }

    }

    /**
     * basic generator for storage names
     * Override to use own algorithm
     * @param username the user name
     * @return the storage name based on the MD5 of the user name
     */
    protected String generateStorageName(String username) {
        return String.format("DB_%s.db", CryptographyUtils.createMD5ForString(username));
    }

    /**
     * Get db password from secure preference
     * Will fetch from preferences if available
     * @param databaseName the db name
     * @return the db password
     */
    protected String getStoragePassword(String databaseName) {
        String key = String.format("__db_key_%s__", databaseName);
        SecurePreferences preferences = new SecurePreferences(this);
        String password = preferences.getString(key, null);
        if (null == password) {
            try {
                password = CryptographyUtils.generateAesSecretValue();

                preferences.edit().putString(key, password).apply();
            } catch (Exception e) {
                throw new RuntimeException("Unable to generate password!", e);
            }
        }

        return password;
    }

    /**
     * @return current bound storage
     */
    public synchronized CDICStorage getStorage() {
        return mStorage;
    }

    /**
     * Create the CDICStorage
     * @param databaseName database filename
     * @param password database password
     * @return CDICStorage
     */
    @SuppressWarnings("WeakerAccess")
    protected CDICStorage openStorage(String databaseName, String password) {
        //create storage
        return new CDICStorage(getApplicationContext(), databaseName, 0, password);
    }

    private void invalidateStorage() {
        if (null != mStorage) {
            mStorage.closeStorage();
            mStorage = null;
        }
    }

    /**
     * Init DataProviderHolder
     * Child classes can create their own DataProviderHolder for custom providers that must run in application scope.
     * No providers are started at this point.
     * Make sure to override registerDataProviders
     */
    public DataProviderHolder createDataProviderHolder() {
        return new DataProviderHolder();
    }

    /**
     * Register all child data providers
     * @param holder the data holder should be created in createDataProviderHolder
     */
    public void registerDataProviders(DataProviderHolder holder) {
        holder.register(MenuProvider.class, new MenuProviderImpl());
        holder.register(MessageProvider.class, new MessageProviderImpl());
        holder.register(EventProvider.class, new EventProviderImpl());
        holder.register(LinkProvider.class, new LinkProviderImpl());
    }

    public DataProviderHolder getDataProviderHolder() {
        return mDataProviderHolder;
    }

    /**
     * Init DataProcessorHolder
     * Child classes can create their own DataProcessorHolder for custom processors.
     * Processors that are created inherit from the processors that are registered by default.
     * Make sure to override registerDataProcessors
     */
    public DataProcessorHolder createDataProcessorHolder() {
        return new DataProcessorHolder();
    }

    /**
     * Register all child data processors
     * @param holder the data holder created in createDataProcessorHolder
     */
    public void registerDataProcessors(DataProcessorHolder holder) {
        holder.register(MenuProcessor.class, new MenuProcessorImpl());
        holder.register(MessageProcessor.class, new MessageProcessorImpl());
        holder.register(EventProcessor.class, new EventProcessorImpl());
        holder.register(LinkProcessor.class, new LinkProcessorImpl());
    }

    public DataProcessorHolder getDataProcessorHolder() {
        return mDataProcessorHolder;
    }
}
