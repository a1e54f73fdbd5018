package com.welvodex.android.cdac.http;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A proxy object for serving cached responses or making server requests
 */
public class HttpCacheRequest extends HttpRequest
{
	/** The local cache to store this requests response */
	private final HttpResponseDiskCache mCache;

	/** Boolean value indicates whether or not to update the cache with new server response */
    private boolean mUpdateCache = false;

	/** The cached response corresponding to this request */
	private HttpCachedResponse mCachedResponse;

	/**
	 * Creates a new HttpCacheRequest object with the specified url string and cache object
	 * @param url		The Url for the new HttpCacheRequest
	 * @param cache		The local disk cache for performing cache lookups
	 */
	public HttpCacheRequest(String url, HttpResponseDiskCache cache) {
		super(url, HttpMethod.GET);

		mCache = cache;
	}

	/**
	 * Creates a new HttpCacheRequest object with the specified url string, cache object, and 
	 * request method
	 * 
	 * @param url				The Url for the new HttpCacheRequest
	 * @param cache				The local disk cache for performing cache lookups
	 * @param requestMethod		The HttpMethod to use for this HttpCacheRequest
	 */
	public HttpCacheRequest(String url, HttpResponseDiskCache cache, HttpMethod requestMethod) {
		super(url, requestMethod);

		mCache = cache;
	}

	/**
	 * Checks to see if this request can be cached
	 * 
	 * @return 	A boolean value indicating whether or not we perform cache lookups and store data
	 */
	private boolean isCacheable()
	{
		boolean cachable = Boolean.FALSE;
		// Only performing cache on GET requests that return with a 200 - OK
		if (HttpMethod.GET == requestMethod() && 200 == super.responseCode()) {
			cachable = Boolean.TRUE;
		}
		return cachable;
	}

	/**
	 * Checks to see if this request can be served from cache.  If the request can be served from 
	 * cache, then this method will return true
	 * 
	 * @return 	A boolean value indicating whether or not this request should be served from cache
	 */
	private boolean serveFromCache()
	{
		boolean usingCache = Boolean.FALSE;

		if (Boolean.FALSE == mUpdateCache) {
			// fetch result from cache
			mCachedResponse = mCache.get(this);

			if (null != mCachedResponse) {
				// We serve if the current Date/Time is < expire Date
				final String cacheControl = mCachedResponse.responseHeader("Cache-Control");
				if (false == TextUtils.isEmpty(cacheControl)) {
					
					final String maxAge = getHeaderParmeterValue("max-age", cacheControl);
					if (false == TextUtils.isEmpty(maxAge)) {
						try {
							// max-age expiration in seconds
							final int expirationInSeconds = Integer.parseInt(maxAge);
							final Date cachedDate = mCachedResponse.responseDateHeader("X-Android-Received-Millis");
							if (null != cachedDate) {
								final Date now = new Date();
								final Date expires_at = new Date(cachedDate.getTime() + (expirationInSeconds * 1000L));
								if (true == expires_at.after(now)) {
									// we can serve cached response directly
									usingCache = Boolean.TRUE;
									DLog.d("Request", this.getClass().getSimpleName() 
											+ ".serveFromCache() serving cacheRequest:" + getUrl().toString());
								}
							}
						}
						catch(final NumberFormatException nfe) {
							DLog.e("Request", this.getClass().getSimpleName() + ".serveFromCache()", nfe);
						}
					}
				}

				// If we aren't serving the content from cache, we will set our local conditional headers
				if (Boolean.FALSE == usingCache && null != mCachedResponse) {
					final String eTag = mCachedResponse.responseHeader("ETag");
					if (false == TextUtils.isEmpty(eTag)) {
						requestHeaderIfNoneMatch(eTag);
					}

					final Date ifModifiedSince = mCachedResponse.responseDateHeader("Last-Modified");
					if (null != ifModifiedSince) {
						requestHeaderModifiedSince(ifModifiedSince);
					}

					final int responseCode = super.responseCode(); 
					if (304 == responseCode) { // 304 Not Modified . . . update cache with new headers and change cached response
						usingCache = Boolean.TRUE;
						if (true == mCache.updateCachedResponse(this, mCachedResponse)) {
							mCachedResponse = mCache.get(this);
						}
						else {
							usingCache = Boolean.FALSE;
						}
					}
				}

				// If we still aren't using the cache, dispose of the old cache result
				if (Boolean.FALSE == usingCache) {
					// It's not the same result anymore
					mUpdateCache = Boolean.TRUE;
					// close the cached response . . . we'll create a new one after we update the cache 
					try {
						mCachedResponse.close();
						mCache.remove(this);
					}
					catch(final IOException ioe) {
						DLog.e("Request", this.getClass().getSimpleName() + ".serveFromCache()", ioe);
					}
					mCachedResponse = null;
				}
			}
		}

		return usingCache;
	}

	/**
	 * A local helper for parsing the value of a header parameter from the Cache-Control string
	 * 
	 * @param headerName		The name of the header parameter to parse
	 * @param cacheControl		The Cache-Controll string to parse through
	 * @return					The value of the header parameter
	 */
	private String getHeaderParmeterValue(final String headerName, final String cacheControl)
	{
		String headerValue = null;
		final Pattern HEADER_KEY_VALUE =
				Pattern.compile(String.format("%s\\s*?=\\s*?(.+?)\\s*?(?:;|,|$)",
				headerName));
		final Matcher m = HEADER_KEY_VALUE.matcher(cacheControl);
		if (true == m.find()) {
			headerValue = m.group(1);
		}
		return headerValue;
	}

	/**
	 * Returns whether or not a cached response is to be used
	 * 
	 * @return		The flag indicating whther or not this request is using cached content
	 */
	public boolean cachedResponse() {
		return !mUpdateCache;
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvodex.android.cdac.http.HttpRequest#responseCode()
	 */
	@Override
	public int responseCode() {
		int code;

		if (Boolean.TRUE == serveFromCache()) {
			code = 200;	
		}
		else {
			code = super.responseCode();
		}
		return code;
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvodex.android.cdac.http.HttpRequest#responseStream()
	 */
	@Override
	public InputStream responseStream()
	{
		InputStream stream = null;
		if (Boolean.TRUE == serveFromCache()) {
			stream = mCachedResponse.responseStream();
		}
		else {
			final int responseCode = responseCode();
			// only cache the result if we get a 200
			if (200 == responseCode && 
					Boolean.TRUE == isCacheable()) {
				// cache the result
				mCache.put(this, super.responseStream());
				// get a stream from the newly created cached response!
				mCachedResponse = mCache.get(this);
				stream = mCachedResponse.responseStream();
			}
			else {
				stream = super.responseStream();
			}
		}

		return stream;
	}

}
