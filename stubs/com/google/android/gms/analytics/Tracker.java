/*
 * Stand-in for Google Play services' analytics Tracker (Google Play services analytics is not
 * served): it keeps every hit sent, with the screen name set at that time, so tracking can be seen.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (mScreenName != null) {
            kept.put("screen", mScreenName);
        }
        mHits.add(kept);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
