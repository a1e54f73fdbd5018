/*
 * Disk cache of attachment files keyed by attachment hash, with an age-based purge. purge deletes
 * every file in the cache directory whose last-modified time is older than the configured maximum
 * age.
 */
package com.welvodex.incrowd.android.framework.attachment;

import com.welvodex.android.cdac.cache.BaseDiskCache;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FileUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.model.Attachment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

class AttachmentCache extends BaseDiskCache {
	public static final String TAG = "AttachmentCache";
	
	AttachmentCache(File cacheDir) throws FileNotFoundException {
		super(cacheDir);
	}
	
	@Override
	protected String generateName(String modelName) {
		// Returns the key unchanged, so each cached file is named by the attachment's hash itself.
		return modelName;
	}
	
	public File get(Attachment item) {
		return super.get(item.hash);
	}
	
	public void put(Attachment item, InputStream src) {
		super.put(item.hash, src);
	}
	
	public void purge() {
		File[] fileList = getDirectory().listFiles();
		// Example: with a maximum age of 86400 seconds, files last modified before now minus
		// 86,400,000 ms are deleted. The 1000L forces long arithmetic.
		long expiredPointInTime = System.currentTimeMillis() - (LibraryApp.getGlobals().DISK_CACHE_MAX_AGE_SECONDS * 1000L);
		for (File file : fileList) {
			long modificationDate = file.lastModified();
			if (expiredPointInTime > modificationDate) {
				DLog.i(TAG, getClass().getSimpleName() + ".purge() Deleting obsolete file:" + file.getName() + " modificationDate:" + new Date(modificationDate));
				
				FileUtils.delete(file);
			}
		}
	}
}
