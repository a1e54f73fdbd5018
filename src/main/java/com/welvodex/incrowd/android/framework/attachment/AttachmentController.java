/*
 * Process-wide singleton that decides how an attachment is opened and where its file lives. Files
 * go to one of two disk caches, chosen by the attachment's offlineAvailable flag. Videos count as
 * streamable and are opened at once; other types are opened from cache through a FileProvider URI,
 * or downloaded first with a progress dialog. Download notifications are handled by one
 * AttachmentNotificationUpdater per attachment hash, which reports back through the
 * OnUpdateListener callbacks. initInstance must run once before getInstance.
 */
package com.welvodex.incrowd.android.framework.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.AttachmentDownloadDialog;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AttachmentController implements AttachmentNotificationUpdater.OnUpdateListener {
	public static final String TAG = "AttachmentController";

	/**
	 * Only a "video/" prefix maps to VIDEO; null and every other type map to OTHER.
	 */
	private enum MimeType {
		VIDEO, OTHER;
		static MimeType cast(String mimeType) {
			MimeType type = OTHER;

			if (mimeType != null && true == mimeType.startsWith("video/"))
				type = VIDEO;

			return type;
		}
	}

	public static AttachmentController sCtrl = null;

	LibraryApp mApp = null;
	AttachmentCache mOfflineAvailableCache = null;
	AttachmentCache mDownloadsCache = null;
	Map<String, AttachmentNotificationUpdater> mUpdaterList = new HashMap<String, AttachmentNotificationUpdater>();

	public static void initInstance(File offlineAvailableCache, File downloadsCache, Context ctx) throws FileNotFoundException {
		if (null != sCtrl) {
			// A second initInstance call throws instead of replacing the existing controller.
			throw new RuntimeException("AttachmentController already initialized!");
		}

		ctx = ctx.getApplicationContext();
		sCtrl = new AttachmentController(offlineAvailableCache, downloadsCache, ctx);
		sCtrl.initialize();
	}

	public static AttachmentController getInstance() {
		if (null == sCtrl) {
			throw new RuntimeException("AttachmentController not initialized!");
		}

		return sCtrl;
	}

	private AttachmentController(File offlineAvailableCache, File downloadsCache, Context ctx) throws FileNotFoundException {
		mApp = (LibraryApp) ctx.getApplicationContext();
		mOfflineAvailableCache = new AttachmentCache(offlineAvailableCache);
		mDownloadsCache = new AttachmentCache(downloadsCache);
	}

	private void initialize() {
		// Only the downloads cache is purged at startup. Files marked offline-available are never
		// aged out here.
		mDownloadsCache.purge();
	}

	public void openAttachment(FragmentActivity activity, Attachment item) {
		if (true == isAttachmentAvailable(item)) {
			showAttachment(activity.getApplicationContext(), item);
		} else {
			// The download is started and the progress dialog is shown together; the file is
			// opened later rather than in this call.
			downloadAttachment(activity, item);

			AttachmentDownloadDialog dialog = AttachmentDownloadDialog.newDialog(item);
			dialog.show(activity.getSupportFragmentManager(), "dialog_attachment_download");
		}
	}

	public void downloadAttachment(Context ctx, Attachment att) {
		APIServiceHelper.downloadAttachment(ctx, att);
	}

	public boolean isAttachmentAvailable(Attachment att) {
		boolean isAvailable = false;

		MimeType type = MimeType.cast(att.mimeType);
		if (MimeType.VIDEO == type) {
			isAvailable = true; // Streaming video, always available
		} else {
			File f = get(att);
			isAvailable = f.exists();
		}

		return isAvailable;
	}

	private void showAttachment(Context ctx, Attachment attachment) {
		MimeType type = MimeType.cast(attachment.mimeType);

		Intent intent = null;
		switch (type) {
			case VIDEO: {
				intent = new Intent("incrowd.intent.action.OPEN_VIDEO");
				intent.addCategory(LibraryApp.getGlobals().APP_ID);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("EXTRA_ATTACHMENT", attachment.hash);
				break;
			}
	
			case OTHER: {
				intent = createShowAttachmentIntent(ctx, attachment);
				break;
			}
		}

		if (null != intent) {
			try {
				ctx.startActivity(intent);
			} catch (Exception e) {
				DLog.e(TAG, getClass().getSimpleName() + ".showAttachment()", e);
			}
		}
	}

	private Uri createUriForAttachment(Context ctx, Attachment att) {
		Uri contentUri = null;
		try {
			File cacheFile = get(att);
			if (true == cacheFile.exists()) {
				String appId = LibraryApp.getGlobals().APP_ID;
				if (true == TextUtils.isEmpty(appId)) {
					// This exception is caught by the handler below, so a missing APP_ID only logs
					// an error and yields a null URI.
					throw new RuntimeException("Attachment provider needs the APPLICATION_ID set!");
				}
				// The provider authority is the app id plus this suffix, for example
				// "com.example.app" becomes "com.example.app.fileprovider".
				appId += ".fileprovider";

				contentUri = FileProvider.getUriForFile(ctx, appId, cacheFile);
			}
		} catch (Exception e) {
			DLog.e(TAG, getClass().getSimpleName() + ".createUriForAttachment()", e);
		}

		return contentUri;
	}

	private Intent createShowAttachmentIntent(Context ctx, Attachment att) {
		Uri contentUri = createUriForAttachment(ctx, att);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// An attachment with no MIME type is offered to viewers as "text/html".
		if (true == TextUtils.isEmpty(att.mimeType)) {
			intent.setDataAndType(contentUri, "text/html");
		} else {
			intent.setDataAndType(contentUri, att.mimeType);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The read grant lets the external viewer open the content URI without its own file
		// access.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		return intent;
	}

	public File get(Attachment item) {
		// get and put must see the same offlineAvailable value, or a file stored in one cache is
		// looked up in the other.
		File file = item.offlineAvailable ? mOfflineAvailableCache.get(item) : mDownloadsCache.get(item);

		return file;
	}

	public void put(Attachment item, InputStream src) {
		if (true == item.offlineAvailable) {
			mOfflineAvailableCache.put(item, src);
		} else {
			mDownloadsCache.put(item, src);
		}
	}

	public void clean() {
		mOfflineAvailableCache.clean();
		mDownloadsCache.clean();
	}

	public void showDownloadNotificationForAttachment(Attachment attachment) {
		if (null == attachment) {
			throw new IllegalArgumentException("Attachment == null");
		}

		// One updater per hash: repeated calls for an attachment that already has an active
		// updater are ignored.
		if (false == mUpdaterList.containsKey(attachment.hash)) {
			AttachmentNotificationUpdater updater = new AttachmentNotificationUpdater(this, attachment);
			updater.initialize(mApp);

			LocalBroadcastManager.getInstance(mApp).registerReceiver(updater, AttachmentNotificationUpdater.sIntentFilter);
			mUpdaterList.put(attachment.hash, updater);
		}
	}

	@Override
	public void onDownloadComplete(AttachmentNotificationUpdater updater, Attachment attachment) {
		// Unregistering and dropping the map entry lets a later download of the same hash create a
		// fresh updater.
		LocalBroadcastManager.getInstance(mApp).unregisterReceiver(updater);
		mUpdaterList.remove(attachment.hash);
	}

	@Override
	public Intent createOpenAttachmentIntent(AttachmentNotificationUpdater updater, Attachment attachment) {
		return createShowAttachmentIntent(mApp, attachment);
	}
}
