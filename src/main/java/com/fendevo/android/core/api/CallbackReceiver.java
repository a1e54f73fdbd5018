/*
 * Abstract receiver that turns the result intent of an API job, delivered as an app-local
 * broadcast, into one of two callbacks. A subclass calls register with a filter to start receiving
 * through LocalBroadcastManager, and unregister to stop. onReceive reads the result code from the
 * intent and calls onSuccess for Ok, or rebuilds the error with IncrowdException.fromIntent and
 * calls onError.
 */
package com.fendevo.android.core.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.fendevo.android.core.app.IncrowdException;

abstract public class CallbackReceiver extends BroadcastReceiver
{
    abstract public void onSuccess(Intent pResultIntent);
    abstract public void onError(Intent pResultIntent, IncrowdException pException);



    public void register(Context pContext, IntentFilter pFilter)
    {
        LocalBroadcastManager.getInstance(pContext).registerReceiver(this, pFilter);
    }

    public void unregister(Context pContext)
    {
        LocalBroadcastManager.getInstance(pContext).unregisterReceiver(this);
    }


    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
        // Any result other than Ok or Error falls through both branches, so neither callback runs
        // for that broadcast.
        APIJob.ApiJobResult result = APIJob.ApiJobResult.getResultFromIntent(pIntent);
        if(APIJob.ApiJobResult.Ok == result)
        {
            onSuccess(pIntent);
        }
        else if (APIJob.ApiJobResult.Error == result)
        {
            // The exception is rebuilt from the intent's own contents, so onError gets both the
            // raw intent and a typed error.
            IncrowdException exception = IncrowdException.fromIntent(pIntent);
            onError(pIntent, exception);
        }
    }
}
