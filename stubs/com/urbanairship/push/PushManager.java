/*
 * Stand-in for Urban Airship's PushManager (the Urban Airship push service SDK is not served).
 * Registration gives this install one channel id, kept in the app's preferences, and announces it
 * with a BaseIntentReceiver.ACTION_CHANNEL_UPDATED broadcast to the app.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "com.urbanairship.push";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private final Context mContext;
    private DefaultNotificationFactory mNotificationFactory;
    private boolean mPushEnabled;
    private boolean mUserNotificationsEnabled;
    private String mChannelId;

    public PushManager(Context context) {
        mContext = context;
    }

    public void setNotificationFactory(DefaultNotificationFactory factory) {
        mNotificationFactory = factory;
    }

    public void setPushEnabled(boolean enabled) {
        mPushEnabled = enabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        mUserNotificationsEnabled = enabled;
    }

    public void updateRegistration() {
        if (!mPushEnabled) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mChannelId = prefs.getString(KEY_CHANNEL_ID, null);
        if (mChannelId == null) {
            mChannelId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CHANNEL_ID, mChannelId).apply();
        }
        mContext.sendBroadcast(new Intent(BaseIntentReceiver.ACTION_CHANNEL_UPDATED)
                .setPackage(mContext.getPackageName())
                .putExtra(BaseIntentReceiver.EXTRA_CHANNEL_ID, mChannelId));
    }

    /**
     * @return the channel id of this install, null until registered
     */
    public String getChannelId() {
        return mChannelId;
    }
}
