/*
 * Drives a system notification for one attachment download. It listens to the shared
 * attachment-job broadcast and ignores events for other attachments. The notification starts as an
 * indeterminate "downloading" state, then shows percentage progress, and ends as either a warning
 * or a tappable "done" entry. Before each final notification is posted, the listener is told the
 * download completed, so it can unregister this receiver.
 */
package com.welvodex.incrowd.android.framework.attachment;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.model.Attachment;

class AttachmentNotificationUpdater extends DownloadAttachmentReceiver {
	interface OnUpdateListener {
		public abstract void onDownloadComplete(AttachmentNotificationUpdater updater, Attachment attachment);
		public abstract Intent createOpenAttachmentIntent(AttachmentNotificationUpdater updater, Attachment attachment);
	}
	
	static IntentFilter sIntentFilter = new IntentFilter("incrowd.android.services.api.ATTACHMENT_JOB_CALLBACK");
	/**
	 * Shared counter across all instances, so updaters get notification ids 0, 1, 2 and so on, and
	 * concurrent downloads do not overwrite each other's notification.
	 */
	static int mInstanceCount = 0;
	
	OnUpdateListener mListener = null;
	Attachment mAttachment = null;
	NotificationCompat.Builder mBuilder = null;
	NotificationManager mNotifyMgr = null;
	int mNotificationId = 0;
	
	AttachmentNotificationUpdater(OnUpdateListener listener, Attachment attachment) {
		mNotificationId = mInstanceCount++;
		mListener = listener;
		mAttachment = attachment; 
	}
	
	/**
	 * Must be called before any download callback, since the callbacks use mBuilder and
	 * mNotifyMgr.
	 */
	void initialize(Context ctx) {
	    mBuilder = new NotificationCompat.Builder(ctx)
	    .setSmallIcon(android.R.drawable.stat_sys_download)
	    .setContentTitle(mAttachment.originalFilename)
	    .setContentInfo(ctx.getString(R.string.attachment_notify_info))
	    .setContentText(ctx.getString(R.string.attachment_notify_downloading))
	    .setOngoing(true)
	    .setProgress(100, 0, true);
	    
		mNotifyMgr =
		        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(mNotificationId, mBuilder.build());
	}
	
	@Override
	public void onDownloadError(Context ctx, Attachment attachment, String errorMessage) {
		// Every registered updater receives every job broadcast; this equality check keeps only
		// events for its own attachment.
		if (true == mAttachment.equals(attachment)) {
		    mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning)
		    .setOngoing(false)
		    .setProgress(0, 0, false)
		    .setContentText(ctx.getString(R.string.attachment_download_failed));
		    
		    // The listener is notified before the final notify call, which still posts the failed
		    // state.
		    mListener.onDownloadComplete(this, mAttachment);
			mNotifyMgr.notify(mNotificationId, mBuilder.build());
		}
	}
	
	@Override
	public void onDownloadFinished(Context ctx, Attachment attachment) {
		if (true == mAttachment.equals(attachment)) {
			Intent launch = mListener.createOpenAttachmentIntent(this, attachment);
			// The tap intent comes from the listener, which for the controller opens the cached
			// file through a content URI.
			PendingIntent notifyIntent = PendingIntent.getActivity(ctx, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		    mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
		    .setOngoing(false)
		    .setProgress(0, 0, false)
		    .setContentText(ctx.getString(R.string.attachment_notify_download_done))
		    .setAutoCancel(true)
		    .setContentIntent(notifyIntent);

		    mListener.onDownloadComplete(this, mAttachment);
			mNotifyMgr.notify(mNotificationId, mBuilder.build());
		}
	}
	
	@Override
	public void onDownloadProgress(Context ctx, Attachment attachment, float progress) {
		if (true == mAttachment.equals(attachment)) {
		    mBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
		    .setOngoing(true)
		    .setContentText(ctx.getString(R.string.attachment_notify_downloading));
		    
		    // Progress is expected as a fraction. For example, 0.42 shows 42 of 100, while
		    // out-of-range values such as the -1 default switch back to an indeterminate bar.
		    if (Float.valueOf(0F) <= progress && progress <= Float.valueOf(1F)) {
			    mBuilder.setProgress(100, (int)(progress * 100), false);
		    } else {
		    	mBuilder.setProgress(100, 0, true);
		    }
		    
			mNotifyMgr.notify(mNotificationId, mBuilder.build());
		}
	}
}
