/*
 * Stand-in for Urban Airship's PushMessage (the Urban Airship push service SDK is not served):
 * read-only access to the fields of a push's Bundle.
 */
package com.urbanairship.push;

import android.os.Bundle;

/**
 * Reads a push's fields by key from the Bundle it wraps. A missing key gives null, and isLocalOnly
 * gives false unless the stored string is "true", ignoring case.
 */
public class PushMessage {

    private final Bundle mPushBundle;

    public PushMessage(Bundle pushBundle) {
        mPushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return mPushBundle;
    }

    public String getAlert() {
        return mPushBundle.getString("alert");
    }

    public String getTitle() {
        return mPushBundle.getString("title");
    }

    public String getSummary() {
        return mPushBundle.getString("summary");
    }

    public String getCategory() {
        return mPushBundle.getString("category");
    }

    public String getSendId() {
        return mPushBundle.getString("send_id");
    }

    public String getCanonicalPushId() {
        return mPushBundle.getString("canonical_push_id");
    }

    public String getPriority() {
        return mPushBundle.getString("priority");
    }

    public String getVisibility() {
        return mPushBundle.getString("visibility");
    }

    public boolean isLocalOnly() {
        return Boolean.parseBoolean(mPushBundle.getString("local_only"));
    }

    public String getActionsPayload() {
        return mPushBundle.getString("actions");
    }

    public String getInteractiveActionsPayload() {
        return mPushBundle.getString("interactive_actions");
    }

    public String getInteractiveNotificationType() {
        return mPushBundle.getString("interactive_type");
    }

    public String getPublicNotificationPayload() {
        return mPushBundle.getString("public_notification");
    }

    public String getStylePayload() {
        return mPushBundle.getString("style");
    }

    public String getWearablePayload() {
        return mPushBundle.getString("wearable");
    }

    @Override
    public String toString() {
        return "PushMessage" + mPushBundle;
    }
}
