package com.welvodex.android.cdac.http;

import com.welvodex.android.cdac.cache.BaseDiskCache;
import com.welvodex.android.cdac.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * A cache helper class specifically designed for caching HTTP responses.
 */
public class HttpResponseDiskCache extends BaseDiskCache
{

	/**
	 * Creates a new HttpResponseDiskCache object with the specified file object as it's base
	 * 
	 * @param file		The directory to use as the base for this HttpResponseDiskCache object
	 * @throws FileNotFoundException        If an error occurs trying to create the directory object.
	 */
	public HttpResponseDiskCache(File file) throws FileNotFoundException
	{
		super(file);
	}

	/**
	 * Retrieves a {@link HttpCachedResponse} object matching the given HttpRequest object.  If no matching response can be found, this method will return null.
	 * 
	 * @param key		The HttpRequest to match cached responses for
	 * @return			A {@link HttpCachedResponse} object matching the given HttpRequest object.
	 */
	public HttpCachedResponse get(HttpRequest key) 
	{
		HttpCachedResponse response = null;

		final File cacheFile = super.get(key.getUrl().toString());
		if (null != cacheFile && cacheFile.exists()) {
			try {
				response = new HttpCachedResponse(new FileInputStream(cacheFile));
			}
			catch(FileNotFoundException ex) {
				DLog.e("DiskCache", this.getClass().getSimpleName() + ".constructor()", ex);
			}
		}

		return response;
	}

	/**
	 * Put a new response stream keyed by the given HttpRequest object into the cache.  The HTTP response headers are written 
	 * ahead of the response stream so they can be read back by {@link HttpCachedResponse}
	 *  
	 * @param key		The HttpRequest to use to key the response
	 * @param responseStream	The HTTPResponse stream to work on
	 */
	public void put(HttpRequest key, InputStream responseStream) 
	{
		InputStream cachedResponseStream = new HttpRequestCacheStream(responseStream, key);
		super.put(key.getUrl().toString(), cachedResponseStream);
	}

	/**
	 * Removes a HttpRequest with the specified key
	 * 
	 * @param key		The HttpRequest to match for removal
	 */
	public void remove(HttpRequest key)
	{
		super.remove(key.getUrl().toString());
	}

	/**
	 * Updates the headers of a cached response
	 * 
	 * @param request			The HTTPRequest to match cached response
	 * @param cachedResponse	The HttpCachedResponse that needs to be updated
	 * @return					Whether or not the cached response was updated successfully
	 */
	protected boolean updateCachedResponse(HttpRequest request, HttpCachedResponse cachedResponse)
	{
		final File file = get(request.getUrl().toString());
		final String tempFilename = String.format("%s-temp", file.getName());
		File newFile = get(tempFilename);
		InputStream responseStream = new HttpRequestCacheStream(cachedResponse.responseStream(), request);
		// put the cache data into a new file
		put(tempFilename, responseStream);
		// close the input stream so we can rename the file
		try {
			cachedResponse.close();
		} catch (IOException ex) {
			DLog.d("DiskCache", this.getClass().getSimpleName() + ".updateCachedResponse", ex);
		}
		return newFile.renameTo(file);
	}

	/**
	 * Wrap up the response stream with headers designed to be read by a {@link HttpCachedResponse}
	 */
	protected static class HttpRequestCacheStream extends SequenceInputStream
	{
		/**
		 * Wraps up a new stream of an HttpResponse object with addition HTTP headers
		 * 
		 * @param responseStream		The HTTP response stream
		 * @param request				The corresponding HTTP request object
		 */
		protected HttpRequestCacheStream(InputStream responseStream, HttpRequest request)
		{
			super(createHeaderStream(request.responseHeaders()), responseStream);
		}

		/**
		 * Builds a stream of HTTP header lines, ended by an empty line
		 * @param headers	A Map of headers to write
		 * @return			The stream containing the header lines
		 */
		private static InputStream createHeaderStream(Map<String, List<String>> headers)
		{
			InputStream stream = null;
			StringBuilder headerBuilder = new StringBuilder();
			for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
				headerBuilder.append(entry.getKey()).append(":");
				List<String> values = entry.getValue();
				for(int index = 0; index < values.size(); index++) {
					if (0 != index) {
						headerBuilder.append("; ");
					}
					headerBuilder.append(values.get(index));
				}
				headerBuilder.append("\n");
			}
			headerBuilder.append("\n");
			// get the values
			String headersString = headerBuilder.toString();
			try {
				stream = new ByteArrayInputStream(headersString.getBytes("UTF-8"));
			} 
			catch (UnsupportedEncodingException ex) {
				DLog.e("DiskCache", ".createHeaderStream()", ex);
				stream = new ByteArrayInputStream(headersString.getBytes());
			}
			
			return stream;
		}
	}
}
