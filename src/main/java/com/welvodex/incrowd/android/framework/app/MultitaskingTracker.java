package com.welvodex.incrowd.android.framework.app;

import android.app.Activity;

import java.util.Date;

/**
 * Tracks started activities and starts the login when the app was left
 * longer than the configured multitasking timeout.
 */
public class MultitaskingTracker {

    //General DEBUG MESSAGE
    public static final String TAG = "MultitaskingTracker";

    //singleton instance
    private static MultitaskingTracker sController = null;

    //number of started activities and the moment the app was left
    private int mActivityCount = 0;
    private Date mLeftAppDate = new Date();

    /**
     * Get singleton instance
     * @return {@link MultitaskingTracker}
     */
    public static MultitaskingTracker getInstance() {
        //get instance if it exists or create a new one
        if (null == sController) {
            sController = new MultitaskingTracker();
        }
        return sController;
    }

    /**
     * Activity started
     */
    public void activityStarted(Activity act) {
        //check expire date
        if (true == multitaskThresholdExpired()) {
            LibraryApp.getCurrent().startLogin();
        }
        mActivityCount++;
    }

    /**
     * Activity stopped
     */
    public void activityStopped(Activity act) {
        mActivityCount--;
        if (mActivityCount <= 0) {
            mLeftAppDate = new Date();
        }
    }

    /**
     * Checks if the app was left longer than the multitasking timeout
     * @return true if the timeout expired
     */
    public boolean multitaskThresholdExpired() {
        boolean expired = false;

        if (mActivityCount <= 0 &&
                LibraryGlobals.TIMEOUT_NEVER != LibraryApp.getGlobals().MULTITASK_TIMEOUT_SECONDS) {
            Date expireDate = new Date();
            expireDate.setTime(expireDate.getTime() - (LibraryApp.getGlobals().MULTITASK_TIMEOUT_SECONDS * 1000L));
            //check expire when old time before expire date
            if (true == mLeftAppDate.before(expireDate)) {
                expired = true;
            }
        }

        return expired;
    }
}
