package com.fendevo.bakkerbart.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;

/**
 * The app's Application: the framework settings of this app.
 * The server addresses come from the manifest's meta-data (api_url, api_status_url, and
 * api_forgot_pass_path on API_URL's server); the version comes from the manifest too.
 */
public class App extends LibraryApp {

    @NonNull
    @Override
    protected LibraryGlobals getGlobalsInternal() {
        PackageInfo packageInfo;
        Bundle settings;
        try {
            PackageManager pm = getPackageManager();
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            settings = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Own package not found", e);
        }

        LibraryGlobals globals = new LibraryGlobals();
        globals.API_URL = settings.getString("api_url");
        globals.API_STATUS_URL = settings.getString("api_status_url");
        globals.API_PATH_FORGOT_PASS = settings.getString("api_forgot_pass_path");
        globals.API_KEY = "bakery-staff-key";
        globals.API_SECRET = "bakery-staff-secret";
        // A value the framework requires (SHA-256 in base64, here of empty input): the backend
        // replacement is plain http, so no certificate is checked
        globals.API_CERTIFICATE_HASHES = new String[] { "47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=" };
        globals.WHITELABEL_STRING_ID = "bakerystaff";
        // Also the intent category of the app's activities and the FileProvider authority prefix
        globals.APP_ID = getPackageName();
        globals.APP_TYPE = "main";
        globals.APP_FLAVOR = "neutral";
        globals.APP_DEBUG = false;
        globals.APP_VERSION_CODE = packageInfo.versionCode;
        globals.APP_VERSION_NAME = packageInfo.versionName;
        globals.APP_VERSION_NAME_LONG = packageInfo.versionName + "-" + globals.APP_FLAVOR;
        globals.AUTH_MODULES_ENABLED = true;
        globals.AUTH_MODULE_PIN_ENABLED = true;
        globals.AUTH_MODULE_PWD_SAVE_PASSWORD = true;
        // Back to login after 5 minutes in the background
        globals.MULTITASK_TIMEOUT_SECONDS = 300;
        globals.SPLASH_SCREEN_ENABLED = true;
        return globals;
    }
}
