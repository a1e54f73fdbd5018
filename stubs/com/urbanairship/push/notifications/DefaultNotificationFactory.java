/*
 * Stand-in for Urban Airship's DefaultNotificationFactory (the Urban Airship push service SDK is
 * not served): it keeps the look the app sets for push notifications.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {

    private final Context mContext;
    private int mSmallIconId;
    private int mColor;

    public DefaultNotificationFactory(Context context) {
        mContext = context;
    }

    public void setSmallIconId(int smallIconId) {
        mSmallIconId = smallIconId;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
