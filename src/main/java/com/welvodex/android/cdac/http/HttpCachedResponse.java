package com.welvodex.android.cdac.http;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A container for cache responses
 */
public class HttpCachedResponse implements Closeable
{
	/** The regular expression for parsing headers */
	private static Pattern HEADER_KEY_PATTERN = Pattern.compile("^(.*?):\\s?(.*)$");
	
    /** The response headers map of rsponse headers */
    Map<String, List<String>> mResponseHeaders = new HashMap<String, List<String>>();

    /**
     * The cached response stream, positioned just after the stored headers
     */
    private FileInputStream mResponseStream;

	/**
	 * Creates a new HttpCachedResponse object with the response stream passed in
	 * 
	 * @param responseStream		The input stream representing the cached response
	 */
	protected HttpCachedResponse(FileInputStream responseStream)
	{
		try {
			mResponseStream = readHeaders(responseStream);
		}
		catch(IOException ex) {
			DLog.e("HttpCachedResponse", this.getClass().getSimpleName() + ".constructor()", ex);
		}
	}

	/**
	 * Read through the cache response to retrieve it's headers
	 * 
	 * @param responseStream		The stream to read headers from
	 * @return						The stream with headers trimmed out
	 * @throws IOException			If the read operation encounters an exception
	 */
	private FileInputStream readHeaders(final FileInputStream responseStream)
			throws IOException
	{
		// We want to read a key value pair . . . ie:
		// Key: Value\n
		// We stop reading headers when we've reached a new empty line
		for(String line = readLine(responseStream);
				false == TextUtils.isEmpty(line);
				line = readLine(responseStream)) {
			Matcher match = HEADER_KEY_PATTERN.matcher(line);
			if (true == match.find()) {
				String key = match.group(1);
				String values[] = match.group(2).split(";\\s?");
				List<String> headers = Arrays.asList(values);
				mResponseHeaders.put(key, headers);
			}
		}
		return responseStream;
	}

	/**
	 * Read a newline delimited string off an input stream.  NOTE: The newline
	 * character will be dropped
	 * 
	 * @param responseStream		The stream to read from and trim
	 * @return						The read string (without the newline)
	 * @throws IOException			If an exception occurs while attempting to read
	 */
	private static String readLine(final InputStream responseStream)
			throws IOException
	{
		final StringBuilder sb = new StringBuilder();
		int ch;
		while(-1 != (ch = responseStream.read())
				&& '\n' != ch) {
			sb.append((char) ch);
		}
		return sb.toString();
	}

	/**
	 * Updates the headers for this cache response
	 * @param headers		The new headers
	 */
    protected void updateResponseHeaders(final Map<String, List<String>> headers)
    {
    	mResponseHeaders = headers;
    }

    /**
     * Gets the response headers for this cached response
     * 
     * @return		An unmodifiable Map object containing the headers for this cached response
     */
    public Map<String, List<String>> responseHeaders()
    {
    	return Collections.unmodifiableMap(mResponseHeaders);
    }

    /**
     * Returns the response header identified by key associated with this response
     * 
     * @param key		The name of the header to grab
     * @return 			The associated header or null if that header key is not present
     */
	public String responseHeader(final String key)
	{
		String header = null;
		final List<String> values = mResponseHeaders.get(key);
		if (null != values && false == values.isEmpty()) {
			header = values.get(0);
		}
		return header;
	}

	/**
	 * @see HttpRequest#responseIntHeader
	 */
	public int responseIntHeader(final String key)
	{    
		int headerValue = -1;
		final String strValue = responseHeader(key);
		try {
			headerValue = Integer.parseInt(strValue);
		} catch(final NumberFormatException nfe) {
			// ignore
		}
		return headerValue;
	}

	/**
	 * @see HttpRequest#responseDateHeader
	 */
	public Date responseDateHeader(final String key)
	{
		long ts = -1;
		final String strVal = responseHeader(key);
		try {
			ts = Long.parseLong(strVal);
		}
		catch(final NumberFormatException e) {
			if (null != strVal) {
				try {
					ts = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(strVal).getTime();
				}
				catch(final ParseException pe) {
					// ignore
				}
			}
		}

		return (-1 == ts) ? null : new Date(ts);
	}

	/**
	 * Return an InputStream for reading the response if any is present.  If the response does not return an input stream 
	 * this method should return null.  
	 * 
	 * @return 	The responses input stream or null if there is no input stream for the response
	 */
	public InputStream responseStream()
	{
		return mResponseStream;
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.Closeable#close()
	 */
	public void close() throws IOException
	{
		IOUtils.close(mResponseStream);
	}
}
