/*
 * Writes library messages to the Android log under one fixed tag, dropping any whose priority is
 * below a process-wide threshold that starts at WARNING.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.util.Log;

public class MOSLog {
	public static final int	VERBOSE	= 2;


	public static final int	DEBUG	= 3;

	public static final int	INFO	= 4;

	public static final int	WARNING	= 5;
	public static final int	ERROR	= 6;

	public static final int	ASSERT	= 7;

	public static final int	DISABLED	= ASSERT + 1;

	private static final String	TAG	= "MOS";

	/**
	 * Shared by all callers; setting it to DISABLED (8) silences everything, since no priority
	 * constant goes above 7.
	 */
	private static int			sThreshold	= WARNING;

	
	public static void setLogLevelThreshold(int level) {
		sThreshold = level;
	}
	
	static void log(int priority, Class<?> clazz, String method, String message) {
		log(priority, clazz, method, message, null);
	}

	static void log(int priority, Class<?> clazz, String method, String message, Throwable e) {
		if (priority >= sThreshold) {
			// With priority 6, a class named Foo, method "save" and a null message this gives
			// "Foo.save ", and a stack trace follows when e is given.
			String msg = String.format("%s%s %s", ((clazz != null) ? clazz.getSimpleName() + "." : ""), method, (message == null ? "" : message));
			if (e != null) {
				msg += "\n" + Log.getStackTraceString(e);
			}
			Log.println(priority, TAG, msg);
		}
	}
}
