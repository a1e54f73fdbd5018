/*
 * Base receiver for local (in-process) attachment-job broadcasts. It pulls the Attachment and the
 * job result out of each intent and dispatches them to one of three abstract callbacks. Subclasses
 * only implement finished, progress and error handling.
 */
package com.welvodex.incrowd.android.framework.attachment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.welvodex.incrowd.android.framework.services.api.APIJob;

import java.io.Serializable;

public abstract class DownloadAttachmentReceiver extends BroadcastReceiver {
	public void register(Context ctx, IntentFilter filter) {
		LocalBroadcastManager.getInstance(ctx).registerReceiver(this, filter);
	}
	
	public void unregister(Context ctx) {
		LocalBroadcastManager.getInstance(ctx).unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable s = intent.getSerializableExtra("com.welvodex.incrowd.android.framework.services.api.EXTRA_ATTACHMENT");
		// Intents without an Attachment extra, or with another serializable type, are ignored.
		if (null != s && s instanceof Attachment) {
			Attachment att = (Attachment) s;
			APIJob.ApiJobResult jobResult = APIJob.ApiJobResult.getResultFromIntent(intent);
			
			switch (jobResult) {
			case Ok:
				onDownloadFinished(context, att);
				break;
			case ProgressUpdate:
				// A missing progress extra arrives as -1, which subclasses must treat as out of
				// range.
				float progress = intent.getFloatExtra("com.welvodex.incrowd.android.framework.services.api.CALLBACK_PROGRESS", -1F);
				onDownloadProgress(context, att, progress);
				break;
			case Cancelled:
			// Cancelled jobs are reported the same way as errors, with an empty message.
			case Error:
				onDownloadError(context, att, "");
				break;
			default:
			}
		}
	}
	
	public abstract void onDownloadFinished(Context ctx, Attachment attachment);
	public abstract void onDownloadProgress(Context ctx, Attachment attachment, float progress);
	public abstract void onDownloadError(Context ctx, Attachment attachment, String message);
}
