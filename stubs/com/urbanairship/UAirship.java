/*
 * Stand-in for Urban Airship's UAirship (the Urban Airship push service SDK is not served):
 * takeOff creates the shared instance with its PushManager and calls back on the main looper.
 */
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sShared;

    private final PushManager mPushManager;

    private UAirship(Application application) {
        mPushManager = new PushManager(application);
    }

    public static void takeOff(Application application, AirshipConfigOptions options, final OnReadyCallback callback) {
        final UAirship airship = new UAirship(application);
        sShared = airship;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAirshipReady(airship);
            }
        });
    }

    public static UAirship shared() {
        return sShared;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }
}
