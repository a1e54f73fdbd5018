package com.welvodex.android.cdac.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers for closing streams, readers and other {@link Closeable}s. Both take null.
 */
public class IOUtils {

	public static void close(final Closeable closeable) throws IOException {
		if ( null != closeable ) {
			closeable.close();
		}
	}

	/**
	 * Closes without throwing; a failure is only logged.
	 */
	public static void closeSilently(final Closeable closeable) {
		try {
			close( closeable );
		} catch ( final IOException e ) {
			DLog.w( "IOUtils", "IOUtils.closeSilently()", e );
		}
	}
}
