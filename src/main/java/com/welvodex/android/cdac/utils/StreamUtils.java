package com.welvodex.android.cdac.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for streams.
 */
public class StreamUtils {

	/**
	 * Copies everything left in the input to the output. Neither stream is closed.
	 */
	public static void copy(final InputStream input, final OutputStream output) throws IOException {
		final byte[] buffer = new byte[8192];
		int read;
		while ( -1 != ( read = input.read( buffer ) ) ) {
			output.write( buffer, 0, read );
		}
		output.flush();
	}
}
