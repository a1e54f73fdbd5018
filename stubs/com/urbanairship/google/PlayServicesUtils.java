/*
 * Stand-in for Urban Airship's PlayServicesUtils (the Urban Airship push service SDK is not
 * served). This host has no Play Store, so there is no Play services error to handle.
 */
package com.urbanairship.google;

import android.app.Activity;

public class PlayServicesUtils {

    public static boolean isGooglePlayStoreAvailable() {
        return false;
    }

    public static void handleAnyPlayServicesError(Activity activity) {
    }
}
