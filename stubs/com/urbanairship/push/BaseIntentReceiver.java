/*
 * Stand-in for Urban Airship's BaseIntentReceiver (the Urban Airship push service SDK is not
 * served). A push reaches the app as a broadcast intent with one of the ACTION_* actions below
 * (the app's receiver declares them in its intent-filter); the push's own fields travel as a
 * Bundle in EXTRA_PUSH_BUNDLE.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseIntentReceiver extends BroadcastReceiver {

    /** A push arrived; with EXTRA_NOTIFICATION_ID it was shown, without it is a background push. */
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    /** The user opened the notification of a push. */
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    /** The user pressed a button (EXTRA_BUTTON_ID) of the notification of a push. */
    public static final String ACTION_NOTIFICATION_ACTION_OPENED = "com.urbanairship.push.ACTION_OPENED";
    /** Channel registration ended: with EXTRA_CHANNEL_ID it succeeded, without it failed. */
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";

    public static final String EXTRA_PUSH_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_BUTTON_ID = "com.urbanairship.push.EXTRA_BUTTON_ID";
    public static final String EXTRA_FOREGROUND = "com.urbanairship.push.EXTRA_FOREGROUND";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
            if (channelId != null) {
                onChannelRegistrationSucceeded(context, channelId);
            } else {
                onChannelRegistrationFailed(context);
            }
            return;
        }
        Bundle pushBundle = intent.getBundleExtra(EXTRA_PUSH_BUNDLE);
        PushMessage message = new PushMessage(pushBundle != null ? pushBundle : new Bundle());
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        if (ACTION_PUSH_RECEIVED.equals(action)) {
            if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
                onPushReceived(context, message, notificationId);
            } else {
                onBackgroundPushReceived(context, message);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, message, notificationId);
        } else if (ACTION_NOTIFICATION_ACTION_OPENED.equals(action)) {
            onNotificationActionOpened(context, message, notificationId,
                    intent.getStringExtra(EXTRA_BUTTON_ID), intent.getBooleanExtra(EXTRA_FOREGROUND, true));
        }
    }

    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    /**
     * @return TRUE if the app handled the opening itself
     */
    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId,
                                                          String buttonId, boolean isForeground);
}
