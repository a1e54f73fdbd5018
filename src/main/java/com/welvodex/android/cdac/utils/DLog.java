package com.welvodex.android.cdac.utils;

import android.util.Log;

/**
 * A simple implementation of a debugging log facility
 * 
 * There isn't much to be added here but simply making sure there isn't any log call could occur when not in
 * debugging mode.
 * 
 */
public final class DLog {

	/**
	 * Prepended to every tag the wrappers send. An empty string leaves tags unchanged.
	 * Process-wide and not tied to the enabled flag.
	 */
	private static String sLogTagPrefix = "#: ";

	/**
	 * Off by default, so nothing reaches the system log until enable() is called. The flag is
	 * static and shared by every caller in the process.
	 */
	private static boolean sLoggingEnabled = false;

	private DLog() {
	}

	/** Enables logging */
	public static void enable() {
		sLoggingEnabled = true;
	}

	/** Disables logging */
	public static void disable() {
		sLoggingEnabled = false;
	}

	/**
	 * Whether logging is enabled or not
	 * @return <strong>true</strong> if logging is enabled. <strong>false</strong> otherwise
	 */
	public static boolean isEnabled() {
		return sLoggingEnabled;
	}

	/**
	 * Sets the prefix that will be added to every log's tag. By default there is a prefix "#: " but the prefix can
	 * be set to nothing by setting it to an empty string or null
	 * @param prefix The prefix string to be used
	 */
	public static void setTagPrefix(final String prefix) {
		// Takes effect on the next call of every wrapper. Tags already written keep the old
		// prefix.
		sLogTagPrefix = prefix == null ? "" : prefix;
	}

	/**
	 * Get the current tag prefix
	 * @return The current tag prefix.
	 */
	public static String getTagPrefix() {
		return sLogTagPrefix;
	}

	/**
	 * Send a {@link Log#VERBOSE} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int v(final String tag, final String msg) {
		// Every wrapper returns -1 while logging is disabled, so -1 means "not sent". Callers must
		// not read it as a byte count from Log.
		return isEnabled() ? Log.v( sLogTagPrefix + tag, msg ) : -1;
	}

	/**
	 * Send a {@link Log#VERBOSE} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int v(final String tag, final String msg, final Throwable tr) {
		// Disabled logging also skips the Throwable, so nothing of tr is recorded.
		return isEnabled() ? Log.v( sLogTagPrefix + tag, msg, tr ) : -1;
	}

	/**
	 * Send a {@link Log#DEBUG} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int d(final String tag, final String msg) {
		return isEnabled() ? Log.d( sLogTagPrefix + tag, msg ) : -1;
	}

	/**
	 * Send a {@link Log#DEBUG} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int d(final String tag, final String msg, final Throwable tr) {
		return isEnabled() ? Log.d( sLogTagPrefix + tag, msg, tr ) : -1;
	}

	/**
	 * Send an {@link Log#INFO} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int i(final String tag, final String msg) {
		return isEnabled() ? Log.i( sLogTagPrefix + tag, msg ) : -1;
	}

	/**
	 * Send a {@link Log#INFO} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int i(final String tag, final String msg, final Throwable tr) {
		return isEnabled() ? Log.i( sLogTagPrefix + tag, msg, tr ) : -1;
	}

	/**
	 * Send a {@link Log#WARN} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int w(final String tag, final String msg) {
		return isEnabled() ? Log.w( sLogTagPrefix + tag, msg ) : -1;
	}

	/**
	 * Send a {@link Log#WARN} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int w(final String tag, final String msg, final Throwable tr) {
		return isEnabled() ? Log.w( sLogTagPrefix + tag, msg, tr ) : -1;
	}

	/*
	 * Checks to see whether or not a log for the specified tag is loggable at the specified level. The default
	 * level of any tag is set to INFO. This means that any level above and including INFO will be logged. See
	 * android.util.Log for the list of all possible values.
	 */
	public static boolean isLoggable(final String tag, final int level) {
		// Always false while disabled, so guarded blocks are skipped even for levels the system
		// would allow. The prefix is part of the tag checked, so it counts toward any tag length
		// limit the platform applies.
		return isEnabled() ? Log.isLoggable( sLogTagPrefix + tag, level ) : false;
	}

	/*
	 * Send a {@link Log#WARN} log message and log the exception.
	 * @param tag Used to identify the source of a log message. It usually identifies  the class or activity where
	 * the log call occurs. @param tr An exception to log
	 */
	public static int w(final String tag, final Throwable tr) {
		// Same -1 contract as the other wrappers. This overload has no message, only the
		// Throwable.
		return isEnabled() ? Log.w( sLogTagPrefix + tag, tr ) : -1;
	}

	/**
	 * Send an {@link Log#ERROR} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int e(final String tag, final String msg) {
		return isEnabled() ? Log.e( sLogTagPrefix + tag, msg ) : -1;
	}

	/**
	 * Send a {@link Log#ERROR} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int e(final String tag, final String msg, final Throwable tr) {
		return isEnabled() ? Log.e( sLogTagPrefix + tag, msg, tr ) : -1;
	}

	/**
	 * What a Terrible Failure: Report a condition that should never happen. The error will always be logged at
	 * level ASSERT with the call stack. Depending on system configuration, a report may be added to the
	 * DropBoxManager and/or the process may be terminated immediately with an error dialog.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int wtf(final String tag, final String msg) {
		// The wtf overloads are skipped too while disabled, so none of the platform's assert-level
		// handling happens then.
		return isEnabled() ? Log.wtf( sLogTagPrefix + tag, msg ) : -1;
	}

	/**
	 * What a Terrible Failure: Report a condition that should never happen. The error will always be logged at
	 * level ASSERT with the call stack. Depending on system configuration, a report may be added to the
	 * DropBoxManager and/or the process may be terminated immediately with an error dialog.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message.
	 * @param tr
	 *            An exception to log
	 */
	public static int wtf(final String tag, final Throwable tr) {
		return isEnabled() ? Log.wtf( sLogTagPrefix + tag, tr ) : -1;
	}

	/**
	 * What a Terrible Failure: Report a condition that should never happen. The error will always be logged at
	 * level ASSERT with the call stack. Depending on system configuration, a report may be added to the
	 * DropBoxManager and/or the process may be terminated immediately with an error dialog.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int wtf(final String tag, final String msg, final Throwable tr) {
		return isEnabled() ? Log.wtf( sLogTagPrefix + tag, msg, tr ) : -1;
	}

	/**
	 * Handy function to get a loggable stack trace from a Throwable
	 * 
	 * @param tr
	 *            An exception to log
	 */
	public static String getStackTraceString(final Throwable tr) {
		// Returns an empty string while disabled, never null. Callers can concatenate the result
		// without checking.
		return isEnabled() ? Log.getStackTraceString( tr ) : "";
	}

	/**
	 * Low-level logging call.
	 * 
	 * @param priority
	 *            The priority/type of this log message
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where
	 *            the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int println(final int priority, final String tag, final String msg) {
		// The priority is passed through unchecked. Valid values are the Log level constants, such
		// as Log.DEBUG.
		return isEnabled() ? Log.println( priority, sLogTagPrefix + tag, msg ) : -1;
	}
}
