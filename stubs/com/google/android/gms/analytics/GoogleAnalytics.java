/*
 * Stand-in for Google Play services' GoogleAnalytics (Google Play services analytics is not
 * served): it hands out trackers that keep the hits sent to them, and keeps the trackers it made.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final List<Tracker> mTrackers = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        mTrackers.add(tracker);
        return tracker;
    }

    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(mTrackers);
    }

    /** Activity starts and stops are not reported as hits here. */
    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
