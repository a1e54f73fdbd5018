package com.welvodex.android.cdac.http;

import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.android.cdac.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An HTTP request over an HttpURLConnection. The connection is created, not yet connected, by the
 * constructor; headers and the body are set on it first, and reading the response code connects.
 * Failures are thrown as the unchecked {@link HttpRequestException}.
 */
public class HttpRequest
{
	/** The supported request methods */
	public enum HttpMethod
	{
		GET, POST, PUT, DELETE;

		/**
		 * Gets the method with the given name, in any case
		 */
		public static HttpMethod cast(final String method)
		{
			return valueOf(method.toUpperCase(Locale.US));
		}
	}

	/** The Url of this request */
	private final URL mUrl;

	/** The request method */
	private final HttpMethod mRequestMethod;

	/** The underlying connection */
	private HttpURLConnection mConnection = null;

	/** The body output stream, open between openOutput() and closeOutput() */
	private OutputStream mOutput = null;

	/** A writer over the body output stream, if one was asked for */
	private Writer mBodyWriter = null;

	/** The response code, read once */
	private int mResponseCode = -1;

	/**
	 * Creates a new GET request for the url string
	 * @param url		The Url to create a request for
	 */
	public HttpRequest(final String url)
	{
		this(url, HttpMethod.GET);
	}

	/**
	 * Creates a new request for the url string with the given method
	 * @param url				The Url to create a request for
	 * @param requestMethod		The HttpMethod to use
	 */
	public HttpRequest(final String url, final HttpMethod requestMethod)
	{
		try {
			mUrl = new URL(url);
		}
		catch(final MalformedURLException ex) {
			throw new HttpRequestException(ex);
		}
		mRequestMethod = requestMethod;
		createConnection(null, -1);
	}

	/**
	 * Creates a new GET request for the url string
	 */
	public static HttpRequest get(final String url)
	{
		return new HttpRequest(url, HttpMethod.GET);
	}

	/**
	 * Creates the connection of this request, through the given proxy
	 * 
	 * @param proxyHost		The proxy host, or null for NetworkUtils' default proxy
	 * @param proxyPort		The proxy port
	 */
	protected void createConnection(final String proxyHost, final int proxyPort)
	{
		mConnection = (null == proxyHost) ? NetworkUtils.openConnection(mUrl)
				: NetworkUtils.openConnection(mUrl, proxyHost, proxyPort);
		try {
			mConnection.setRequestMethod(mRequestMethod.name());
		}
		catch(final ProtocolException ex) {
			throw new HttpRequestException(ex);
		}
	}

	public HttpURLConnection getConnection()
	{
		return mConnection;
	}

	public URL getUrl()
	{
		return mUrl;
	}

	public HttpMethod requestMethod()
	{
		return mRequestMethod;
	}

	public HttpRequest setConnectTimeout(final int timeout)
	{
		mConnection.setConnectTimeout(timeout);
		return this;
	}

	public HttpRequest setReadTimeout(final int timeout)
	{
		mConnection.setReadTimeout(timeout);
		return this;
	}

	/**
	 * Sets a request header, replacing one of the same name
	 */
	public HttpRequest requestHeader(final String name, final String value)
	{
		mConnection.setRequestProperty(name, value);
		return this;
	}

	public HttpRequest requestHeaderIfNoneMatch(final String eTag)
	{
		return requestHeader("If-None-Match", eTag);
	}

	public HttpRequest requestHeaderModifiedSince(final Date date)
	{
		mConnection.setIfModifiedSince(date.getTime());
		return this;
	}

	/**
	 * Opens the body output stream, once
	 * 
	 * @throws IOException		If the connection cannot give an output stream
	 */
	protected void openOutput() throws IOException
	{
		if (null == mOutput) {
			mConnection.setDoOutput(true);
			mOutput = mConnection.getOutputStream();
		}
	}

	/**
	 * Flushes and closes the body output, if it was opened; this runs before the response is read
	 */
	protected void closeOutput()
	{
		try {
			if (null != mBodyWriter) {
				mBodyWriter.close();
			}
			IOUtils.close(mOutput);
		}
		catch(final IOException ex) {
			throw new HttpRequestException(ex);
		}
		finally {
			mBodyWriter = null;
			mOutput = null;
		}
	}

	/**
	 * Writes the stream to the request body. The body output stays open.
	 * 
	 * @param input		The stream to copy; it is not closed
	 */
	public void writeBody(final InputStream input)
	{
		try {
			openOutput();
			StreamUtils.copy(input, mOutput);
		}
		catch(final IOException ex) {
			throw new HttpRequestException(ex);
		}
	}

	/**
	 * Gets a UTF-8 writer to the request body
	 */
	public Writer bodyWriter()
	{
		if (null == mBodyWriter) {
			try {
				openOutput();
				mBodyWriter = new OutputStreamWriter(mOutput, "UTF-8");
			}
			catch(final IOException ex) {
				throw new HttpRequestException(ex);
			}
		}
		return mBodyWriter;
	}

	/**
	 * Sends the request, if not yet done, and returns the response code
	 */
	public int responseCode()
	{
		if (-1 == mResponseCode) {
			closeOutput();
			try {
				mResponseCode = mConnection.getResponseCode();
			}
			catch(final IOException ex) {
				throw new HttpRequestException(ex);
			}
		}
		return mResponseCode;
	}

	/**
	 * Gets the response body; for codes of 400 and up this is the error body (empty when there is none)
	 */
	public InputStream responseStream()
	{
		InputStream stream;
		try {
			if (400 <= responseCode()) {
				stream = mConnection.getErrorStream();
				if (null == stream) {
					stream = new ByteArrayInputStream(new byte[0]);
				}
			}
			else {
				stream = mConnection.getInputStream();
			}
		}
		catch(final IOException ex) {
			throw new HttpRequestException(ex);
		}
		return stream;
	}

	/**
	 * Gets the response headers, without the status line
	 */
	public Map<String, List<String>> responseHeaders()
	{
		responseCode();
		final Map<String, List<String>> headers = new HashMap<String, List<String>>(mConnection.getHeaderFields());
		headers.remove(null);
		return headers;
	}
}
