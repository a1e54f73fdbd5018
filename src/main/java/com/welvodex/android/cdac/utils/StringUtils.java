package com.welvodex.android.cdac.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A helper class for any logic related to {@link String}s' manipulation.
 * 
 */
public class StringUtils {

	public static final String stringFromInputStream(final InputStream aInputStream) throws IOException {
		final BufferedReader mReader = new BufferedReader( new InputStreamReader( aInputStream ) );
		final StringBuilder builder = new StringBuilder();
		try {
			String line;
			// readLine strips line terminators, so lines are joined with no separator. For
			// example, "a\nb" yields "ab".
			while ( ( line = mReader.readLine() ) != null ) {
				builder.append( line );
			}
		} finally {
			// always close the stream
			IOUtils.close( mReader );
		}
		return builder.toString();
	}
}
