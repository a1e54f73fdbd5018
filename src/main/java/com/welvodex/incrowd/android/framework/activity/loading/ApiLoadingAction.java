package com.welvodex.incrowd.android.framework.activity.loading;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.fendevo.android.core.app.IncrowdException;

/**
 * ApiLoadingActions unregister and push Intents accordingly to make handling Broadcast intents easier
 * API Intents still have to registered for back to test inside this action,
 * onSuccess and onError can be overwritten to handle incoming Intents if necessary
 *
 */
public abstract class ApiLoadingAction extends LoadingAction {


    /**
     * Holds the context passed to registerCallback, so the callbacks and pause unregister through
     * the same context that registered.
     */
    private Context mContext;

    /**
     * Forwards broadcast results to this action's own onSuccess and onError, passing the stored
     * context instead of a caller's context.
     */
    BaseApiReceiver mCallback = new BaseApiReceiver() {
        @Override
        public void onSuccess(Intent intent) {
            ApiLoadingAction.this.onSuccess(ApiLoadingAction.this.mContext,intent);
        }

        @Override
        public boolean onError(Intent intent, IncrowdException optionalError) {
            ApiLoadingAction.this.onError(ApiLoadingAction.this.mContext, intent, optionalError);
            // The value from the action's onError is not passed on. This receiver always reports
            // false.
            return false;
        }
    };


    /**
     * Constructor with no given name
     */
    public ApiLoadingAction() {
        super();
    }

    /**
     * Constructor with action tag
     *
     * @param name descriptive name to identify action in logs
     */
    public ApiLoadingAction(String name) {
        super(name);
    }

    /**
     * Register a callback for an API Intent, the callback is unregistered when the action is paused or finished
     *
     * @param context context to register to
     * @param filter IntentFilter to register for
     */
    protected void registerCallback(Context context, IntentFilter filter) {
        // Set before registering, so pause and the callbacks have a context to unregister with.
        mContext = context;
        mCallback.register(mContext, filter);
    }

    @Override
    public void pause(Context context) {
        // If pause comes before any registerCallback, mContext is null and there is nothing to
        // unregister.
        if (null != mContext) {
            mCallback.unregister(mContext);
        }
    }

    public void onSuccess(Context context, Intent intent) {
        // Finishes with the context that registered. finish pauses first, so the receiver is
        // unregistered before the manager hears of completion.
        finish(mContext);
    }

    public boolean onError(Context context, Intent intent, IncrowdException optionalError) {
        // finish unregisters through pause and then notifies the listener. Overrides that do not
        // call this leave the action running.
        finish(context);
        return false;
    }
}
