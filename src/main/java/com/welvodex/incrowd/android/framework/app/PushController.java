package com.welvodex.incrowd.android.framework.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.app.IncrowdException;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.google.PlayServicesUtils;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

/**
 * General Push notification controller
 * Handles settings and document properties for processing push-notifications.
 *
 */
public class PushController  {

    protected static final String TAG = "PushController";

    //fields
    private LibraryApp mApp = null;
    /**
     * Push notification token from the OS
     */
    private String mPushToken = null;
    /**
     * Captures callbacks for the push job
     */
    BaseApiReceiver mPushJobCallback = new BaseApiReceiver() {

        @Override
        public void onSuccess(Intent data) {
            DLog.i(TAG, this.getClass().getSimpleName() + ".onAuthSuccess() Push job successful:" + data);
        }

        @Override
        public boolean onError(Intent data, IncrowdException ex) {
            DLog.e(TAG, this.getClass().getSimpleName() + ".onError() Push job error:" + data);
            DLog.e(TAG, this.getClass().getSimpleName() + ".onError() Push job error:" + ex);
            return true;
        }
    };

    /**
     * Set push token from Urban Airship push service.
     *
     * @param newToken push token
     */
    public void setPushToken(String newToken) {
        if (false == TextUtils.equals(mPushToken, newToken)) {
            mPushToken = newToken;
            syncPushSettings();
        }
    }

    /**
     * @return push token or null when not received yet
     */
    public String getPushToken() {
        return mPushToken;
    }

    /**
     * Disable or enable push notifications for user and this device.
     * Setting is saved and synced when next session becomes available.
     *
     * @param enabled enable push for device on incrowd side
     */
    public void setPushEnabled(boolean enabled) {
        Boolean oldEnabled = loadPushEnabled();
        if (null == oldEnabled || enabled != oldEnabled) {

            String eventLabel = (enabled) ? "on" : "off";
            AnalyticsController.getInstance().trackEvent("Push", eventLabel, null, null);

            savePushEnabled(enabled);
            syncPushSettings();
        }
    }

    public boolean isPushEnabled() {
        Boolean enabled = loadPushEnabled();
        return (null != enabled) ? enabled : false;
    }

    /**
     * Initialize push which will register this device with urban airship
     * @param application application
     */
    public void init(LibraryApp application) {
        //backup app context
        mApp = application;

        //async push init...
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(application);
        UAirship.takeOff(application, options, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                // Notification factory
                DefaultNotificationFactory defaultNotificationFactory = new DefaultNotificationFactory(mApp);
                defaultNotificationFactory.setSmallIconId(R.drawable.ic_notification);
                defaultNotificationFactory.setColor(Color.TRANSPARENT);
                airship.getPushManager().setNotificationFactory(defaultNotificationFactory);

                // Enabled user notifications
                airship.getPushManager().setPushEnabled(true);
                airship.getPushManager().setUserNotificationsEnabled(true);
                airship.getPushManager().updateRegistration();
                String channelId = UAirship.shared().getPushManager().getChannelId();
                //update push token
                setPushToken(channelId);

                syncPushSettings();
            }
        });

        //register job callback
        mPushJobCallback.register(mApp, new IntentFilter("incrowd.framework.api.push.SEND_SETTINGS_CALLBACK"));
    }

    /**
     * onStart of main of application
     * @param startupActivity start activity of application
     */
    public void onStart(Activity startupActivity) {
        if (true == PlayServicesUtils.isGooglePlayStoreAvailable()) {
            //Receive error events
            DLog.i(TAG, this.getClass().getSimpleName() + ".onStart() handle Play error");
            PlayServicesUtils.handleAnyPlayServicesError(startupActivity);
        }
    }

    /**
     * Sync push notification settings on incrowd platform.
     * This uses APIServiceHelper.sendPushSettings.
     * If no session or no push token is set, all calls to this method will be dropped.
     * If no push preference is stored yet, push is enabled by default.
     */
    public void syncPushSettings() {
        if (false == TextUtils.isEmpty(this.getPushToken())) {
            if (true == mApp.isCurrentSessionValid()) {
                Boolean pushEnabled = loadPushEnabled();
                if (null != pushEnabled) {
                    APIServiceHelper.sendPushSettings(mApp);
                } else {
                    DLog.i(TAG, this.getClass().getSimpleName() + ".syncPushSettings() todo show opt-in dialog!");
                    setPushEnabled(true);
                }
            }
        }
    }

    /**
     * Save push notification preference
     *
     * @param enabled push notification setting for current user
     */
    private void savePushEnabled(Boolean enabled) {
        SecurePreferences preferences = new SecurePreferences(mApp);
        preferences.edit().putBoolean(generatePreferencesKeyForUser(), enabled).apply();
    }

    /**
     * Load push notification preference
     *
     * @return null when NOT found
     */
    private Boolean loadPushEnabled() {
        Boolean enabled = null;

        SecurePreferences preferences = new SecurePreferences(mApp);

        String key = generatePreferencesKeyForUser();
        if (true == preferences.contains(key)) {
            enabled = preferences.getBoolean(key, true);
        }
        return enabled;
    }

    /**
     * Generate push notifications storage id.
     * Preference can only be stored / fetched when a valid session is available
     * @return push enabled preference key
     */
    private String generatePreferencesKeyForUser() {
        String storePreferencePushEnabled = "incrowd.framework.PreferenceDefines__store_push_enabled_user_"
                + mApp.getCurrentSession().userID;
        return storePreferencePushEnabled;
    }
}
