package com.welvodex.incrowd.android.framework.app;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welvodex.incrowd.android.framework.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Handles tracking analytic events in the context of
 * Google Analytics.
 */
public class AnalyticsController {
    
    /** Identifier to be used from the class for debug output */
    private static String TAG = "AnalyticsController";
    
    /** Request code to use when launching the resolution activity */
    public static int PLAY_SERVICES_UNAVAILABLE = 9090;
    
    /** Single instance of the {@link AnalyticsController} used in the application */ 
    private static AnalyticsController sController = null;
    
    /** Is true in case we know about the current state of the play services */
    private boolean mPlayServiceValidated = false;
    
    /** Is true in case the play services are available */
    private boolean mPlayServiceAvailable = false;
    
    /** The current {@link Tracker} to count analytic events */
    private Tracker mTracker = null;
 
    /**
     * Gets the {@link AnalyticsController} used in this application;
     * this is ensured to only be once instance
     * 
     * @return The {@link AnalyticsController} used in this application
     */
    public static AnalyticsController getInstance(){
        // Created lazily on the first call and kept for the process lifetime.
        if ( null == sController ) {
            sController = new AnalyticsController();
        }
        return sController;
    }
    
    /**
     * The error dialog uses PLAY_SERVICES_UNAVAILABLE as its request code, so its result returns
     * to that activity's onActivityResult with 9090.
     */
    private boolean checkPlayServices( Activity act ) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( act );
        if ( ConnectionResult.SUCCESS != resultCode ) {
            // Google Play services is missing or update is required, show the error dialog
            GooglePlayServicesUtil.getErrorDialog( resultCode, act, PLAY_SERVICES_UNAVAILABLE ).show();
            return false;
        }
        return true;
    }
    
    /**
     * Initializes the tracker itself in case we could validate
     * the play-services; analytics is not available in any other case.
     * 
     * @param c The current activity to check the play-services availability
     */
    private synchronized void initTracker( Context c ) {
        // The tracker is built at most once, and only when Play services were found. Otherwise it
        // stays null and every track call just logs.
        if (
                   null == mTracker
                && true == mPlayServiceAvailable
        ) {
            mTracker = GoogleAnalytics.getInstance( c )
                .newTracker( R.xml.ga_tracker_config );
        }
    }
    
    /**
     * Report a event using the analytics framework
     * 
     * @param category The type of event
     * @param action Information about the action
     * @param label Further description as additional label; optional parameter
     * @param value Some number may be a result of the action; optional parameter
     */
    public void trackEvent(
        String category, String action,
        String label, Long value
    ) {
        // Events sent before the first activityStarted(), or without Play services, are logged and
        // dropped.
        if ( null == mTracker ) {
            Log.e( TAG, getClass().getSimpleName() + ".trackEvent() tracker unavailable" );
        } else {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder( category, action );
            // A null or empty label is left out of the hit, and so is a null value.
            if ( !TextUtils.isEmpty( label ) ) {
                builder.setLabel( label );
            }
            if ( null != value ) {
                builder.setValue( value );
            }
            mTracker.send( builder.build() );
        }
    }
    
    /**
     * Report a screen view
     * 
     * @param screenName The name of the screen to report
     */
    public void trackScreen( String screenName ) {
        if ( null == mTracker ) {
            Log.e( TAG, getClass().getSimpleName() + ".trackScreen() tracker unavailable" );
        } else {
            // The screen name stays set on the tracker, so later hits from it carry the same name.
            mTracker.setScreenName( screenName );
            mTracker.send( new HitBuilders.AppViewBuilder().build() );
        }
    }
    
    /**
     * Should be called every time an activity has been started;
     * handles also google play service lookups 
     */
    public void activityStarted( Activity activity ) {
        // The check runs only on the first started activity. If services are unavailable then,
        // analytics stays off for the whole process, even after the dialog resolves it.
        if ( !mPlayServiceValidated ) {
            mPlayServiceAvailable = checkPlayServices( activity );
            initTracker( activity );
            mPlayServiceValidated = true;
        }
        if ( true == mPlayServiceAvailable ) {
            GoogleAnalytics.getInstance( activity ).reportActivityStart( activity );
        }
    }
    
    /**
     * Should be called every time an activity has been stopped
     */
    public void activityStopped( Activity activity ) {
        // Stops are reported only under the same condition as starts, so the two calls stay
        // paired.
        if ( true == mPlayServiceAvailable ) {
            GoogleAnalytics.getInstance( activity ).reportActivityStop( activity );
        }
    }
    
}
