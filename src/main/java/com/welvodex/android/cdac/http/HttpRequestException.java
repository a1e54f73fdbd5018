package com.welvodex.android.cdac.http;

import java.io.IOException;

/**
 * An unchecked wrapper for an IOException raised while making a request
 */
public class HttpRequestException extends RuntimeException
{
	public HttpRequestException(final IOException cause)
	{
		super(cause);
	}
}
