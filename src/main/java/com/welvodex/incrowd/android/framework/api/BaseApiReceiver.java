/*
 * Turns local broadcasts from the API service into typed callbacks. A subclass registers itself
 * with a filter through LocalBroadcastManager. Each received intent is then routed by its
 * ApiJobResult to onSuccess, onProgress, onError or onCancelled. Only onSuccess and onError must
 * be implemented.
 */
package com.welvodex.incrowd.android.framework.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.fendevo.android.core.app.IncrowdException;

/**
 *
 * Wrapper around the intent mechanism for callback information from API Service
 * purpose is to make receving callbacks easier with less boiler plate
 *
 */
public abstract class BaseApiReceiver extends BroadcastReceiver {

	public void register(Context c, IntentFilter filter){
		LocalBroadcastManager.getInstance(c).
        registerReceiver(this, filter);
	}

	public void unregister(Context c){
		LocalBroadcastManager.getInstance(c).unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A result that matches none of the four checked values falls through every branch, so the
		// intent is silently ignored.
		APIJob.ApiJobResult result = APIJob.ApiJobResult.getResultFromIntent(intent);
		if (APIJob.ApiJobResult.Ok == result){
			onSuccess(intent);
		}
		else if (APIJob.ApiJobResult.ProgressUpdate == result){
			onProgress(intent);
		}
		else if (APIJob.ApiJobResult.Error == result){
			// For errors, the exception details travel inside the same intent and are rebuilt
			// before the callback.
			IncrowdException ex = IncrowdException.fromIntent(intent);
			onError(intent, ex);
		}
		else if (APIJob.ApiJobResult.Cancelled == result){
			onCancelled(intent);
		}
	}

	/**
	 * Default no-op, so subclasses override it only when they want progress updates.
	 */
	public void onProgress(Intent intent){

	}

	public void onCancelled(Intent intent){

	}

	public abstract void onSuccess(Intent intent);
	/**
	 * onReceive ignores the boolean this returns.
	 */
	public abstract boolean onError(Intent intent, IncrowdException ex);

}
