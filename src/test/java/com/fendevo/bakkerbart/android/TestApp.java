package com.fendevo.bakkerbart.android;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.welvodex.incrowd.android.framework.attachment.AttachmentController;

/**
 * The app as Robolectric starts it for each test. A phone starts the app in a new process, while
 * Robolectric keeps one JVM: the singletons that an earlier test's app left behind are dropped first
 * (with LocalBroadcastManager, the receivers of an earlier test's screens; with FileProvider, the
 * folders of an earlier test's data directory).
 */
public class TestApp extends App {

	@Override
	public void onCreate() {
		for (Class<?> singleton : new Class<?>[] { AttachmentController.class, MultitaskingTracker.class, AnalyticsController.class,
				LocalBroadcastManager.class }) {
			for (java.lang.reflect.Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					try {
						field.set(null, null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		try {
			java.lang.reflect.Field folders = FileProvider.class.getDeclaredField("sCache");
			folders.setAccessible(true);
			((java.util.Map<?, ?>) folders.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		super.onCreate();
	}
}
