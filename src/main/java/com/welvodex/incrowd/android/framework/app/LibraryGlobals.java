package com.welvodex.incrowd.android.framework.app;

import android.os.Build;
import android.text.TextUtils;

import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

import java.util.Locale;

/**
 * Basic Configuration Class for all generic framework configuration requirements
 *
 */
@SuppressWarnings("unused")
public class LibraryGlobals {

    /**
     * Version code of the framework library.
     */
    public static int LIBRARY_VERSION_CODE = 1430;

    /**
     * Human readable incrowd semantic version- e.g. LIBRARY_VERSION_CODE
     */
    public static String LIBRARY_VERSION_NAME = "1.4.3";

    /**
     * Disable timeout for multitaskingthreshold
     */
    public static final int TIMEOUT_NEVER = -9001;
    public static final int TIMEOUT_ONE_DAY = 60*60*24;

    /**
     * Cached header
     */
    private static String sXICPClientHeader = null;

    //TODO improve fields
    /**
     * Base Rest API URL.
     * Will be used with trailing slash. Must be overriden.
     */
    public String API_URL = null;
    /**
     * API KEY.
     * e.g. thisisthekey
     * Must be overriden
     */
    public String API_KEY = null;
    /**
     * API static secret
     * e.g. thisissecret
     * Used in generating security tokens.
     * Must be overriden
     */
    public String API_SECRET = null;
    /**
     * API Certificate hashes
     * SHA256 in base64 format
     */
    public String[] API_CERTIFICATE_HASHES = {};
    /**
     * URL used for checking API status and client required version.
     */
    public String API_STATUS_URL = "https://in-app.example/";
    /**
     * Password reset path for say the HelpFragment.
     * Exclude the full prefix like the api_url but just do the path
     * e.g. api/2.4/public/passwordreset/init
     */
    public String API_PATH_FORGOT_PASS = null;
    /**
     * This is for the requests API parameter whitelabel.
     * e.g. whiteLabelApp
     * Must be overriden
     */
    public String WHITELABEL_STRING_ID = null;
    /**
     * This is for the GUID to identify the App at runtime.
     * This also used for the senders X-ICP_HEADER
     * e.g. com.incrowd.android.xxx
     * Must be overriden
     */
    public String APP_ID = null;
    /**
     * Defines the clientType for all API calls. e.g. 'main'
     * Must be overriden
     */
    public String APP_TYPE = null;
    /**
     * For the configuration of debug output logging of the framework. e.g. True
     */
    public boolean APP_DEBUG = false;
    /**
     * Specify the release type of incrowd library
     * @see com.fendevo.android.core.app.BuildConfig
     */
    public String APP_FLAVOR = null;
    /**
     * Application version code, -1 means not set.
     * used in X-ICP_HEADER. e.g. 1
     * Overriden - build does this ...
     */
    public int APP_VERSION_CODE = -1;
    /**
     * Human readable incrowd semantic version
     * used in X-ICP_HEADER. e.g. 1.2.3
     * Overriden - build does this ...
     */
    public String APP_VERSION_NAME = null;
    /**
     * Semantic buildname for play store versioning (a, b, dev, release, ...)
     * e.g. 1.2.3-dev
     */
    public String APP_VERSION_NAME_LONG = null;

    /**
     * Authentication modules enabled.
     */
    public boolean AUTH_MODULES_ENABLED = false;
    /**
     * Automatically save password setting
     */
    public boolean AUTH_MODULE_PWD_SAVE_PASSWORD = false;
    /**
     * Activate pin fragment in auth modules
     */
    public boolean AUTH_MODULE_PIN_ENABLED = false;

    /**
     * For future implementations. Activate fingerprint fragment in auth module
     */
    public boolean AUTH_MODULE_FINGERPRINT_ENABLED = false;

    /**
     * Will show splashscreen before showing the menu
     */
    public boolean SPLASH_SCREEN_ENABLED = false;
    /**
     * Retrieve the splashscreen from the api.
     * Uses the same api parameter types as the menu {@link com.fendevo.android.core.dataproviders.MenuProvider}
     * {@link com.fendevo.android.core.dataproviders.MenuItemType#MEDIA}
     */
    public String SPLASH_SCREEN_KEY = "public.client.all.splashscreen";
    /**
     * Duration of splashscreen, must be atleast resource animation time.
     */
    public int SPLASH_SCREEN_DISMISS_TIMEOUT = 5000;

    /**
     * Minimal menu refresh timeout to refresh menustuctures.
     */
    public int MENU_REFRESH_TIMEOUT_SECONDS = 300;
    /**
     * Multitasking timeout in seconds. If user leaves app, app will remember when to logout.
     * Defaults to not expire
     */
    public int MULTITASK_TIMEOUT_SECONDS = TIMEOUT_NEVER;
    /**
     * Disk Cache age in seconds.
     * Default one day.
     */
    public int DISK_CACHE_MAX_AGE_SECONDS = TIMEOUT_ONE_DAY;

    /**
     * Based on the configuration build the by the library required
     * X-ICP-HEADER value to set in the HTTP header of all RestAPI requests
     * @return String the view-string of the header
     */
    public String buildHeaderXICPClient() {
        if (null == sXICPClientHeader) {
            String urlPrefix;
            switch (this.APP_FLAVOR) {
                //neutral
                case "neutral":
                    urlPrefix = "ntrl";
                    break;
                //shadow build
                case "shadow":
                    urlPrefix = "shdw";
                    break;
                //test server
                case "accept":
                    urlPrefix = "acpt";
                    break;
                default:
                    urlPrefix = "prod";
                    break;
            }
            String deviceInfo = "android:".concat(Build.VERSION.RELEASE);

            sXICPClientHeader = String.format(Locale.US, "%s/%s:%s/%s;build=%d",
                    urlPrefix,
                    WHITELABEL_STRING_ID,
                    APP_VERSION_NAME,
                    deviceInfo,
                    APP_VERSION_CODE);
        }

        //return build string of clientRef tied to this version of the framework
        return sXICPClientHeader;
    }

    /**
     * Validate if all required settings are set, else throw exception.
     */
    protected void ensureValues() {
        this.ensure("API_URL", API_URL);
        this.ensure("API_KEY", API_KEY);
        this.ensure("API_SECRET", API_SECRET);
        //check hashes array
        if (null == API_CERTIFICATE_HASHES || API_CERTIFICATE_HASHES.length == 0) {
            throw new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR, "API_CERTIFICATE_HASHES not set!");
        }
        this.ensure("API_STATUS_URL", API_STATUS_URL);
        this.ensure("API_PATH_FORGOT_PASS", API_PATH_FORGOT_PASS);
        this.ensure("WHITELABEL_STRING_ID", WHITELABEL_STRING_ID);
        this.ensure("APP_ID", APP_ID);
        this.ensure("APP_TYPE", APP_TYPE);
        this.ensure("APP_FLAVOR", APP_FLAVOR);
        this.ensure("APP_VERSION_CODE", APP_VERSION_CODE, -1);
        this.ensure("APP_VERSION_NAME", APP_VERSION_NAME);
        this.ensure("APP_VERSION_NAME_LONG", APP_VERSION_NAME_LONG);

        this.ensure("LIBRARY_VERSION_CODE", LIBRARY_VERSION_CODE, -1);
        this.ensure("LIBRARY_VERSION_NAME", LIBRARY_VERSION_NAME);

        if (true == SPLASH_SCREEN_ENABLED) {
            this.ensure("SPLASH_SCREEN_KEY", SPLASH_SCREEN_KEY);
        }
    }
    protected void ensure(String property, String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR, property + " not set!");
        }
    }

    protected void ensure(String property, int value, int assertion) {
        if (assertion == value) {
            throw new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR, property + " not set!");
        }

    }
}
