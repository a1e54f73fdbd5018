package com.welvodex.android.cdac.http;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

/**
 * NetworkUtils provides helper methods for network tasks
 * 
 * Deprecated in preference of {@link Request}
 */
@Deprecated
public class NetworkUtils
{
	private static String TAG = "CDAC.NetworkUtils";
	/** The default proxy host */
	private static String __defaultProxyHost = null;
	/** The default proxy port */
	private static int __defaultProxyPort = -1;

	/**
	 * Sets the default proxy for http
	 * 
	 * @param host		The host that should be used as the default proxy
	 * @param port		The port for the default proxy host
	 */
	public static void setDefaultProxy(String host, int port)
	{
		__defaultProxyHost = host;
		__defaultProxyPort = port;
	}
	
	/**
	 * Opens a new http url connection with a provided default proxy. 
	 * 
	 * @param url			The URL to open a connection with.
	 * @return				An HttpURLConnection object for the passed in url, that has the standard
	 * 						default proxy and otherwise has no modifications so the user should
	 * 						set api level specific changes.  If the HttpURLConnection create failed 
	 * 						then this method returns null
	 * @deprecated			This method is provided for compatability with HttpURLConnection, however with
	 * 						{@link Request}, opening up an HttpURLConnection should be unnecessary
	 * 						Please use {@link Request} or it's subclasses {@link HttpRequest} or {@link MultiPartRequest}
	 */
	@Deprecated
	public static HttpURLConnection openConnection(URL url)
	{
		return openConnection(url, __defaultProxyHost, __defaultProxyPort);
	}
	
	/**
	 * Opens a new http url connection with a proxy. 
	 * 
	 * @param url			The URL to open a connection with.
	 * @param proxyHost		The defined proxy host.  If null or empty, then no proxy is used.
	 * @param proxyPort		The defined proxy port.  If not greater than 0, then no proxy is used.
	 * @return				An HttpURLConnection object for the passed in url, that has the defined 
	 * 						proxy and otherwise has no modifications so the user should
	 * 						set api level specific changes.  If the HttpURLConnection create failed 
	 * 						then this method returns null
	 * @deprecated			This method is provided for compatability with HttpURLConnection, however with
	 * 						{@link Request}, opening up an HttpURLConnection should be unnecessary
	 * 						Please use {@link Request} or it's subclasses {@link HttpRequest} or {@link MultiPartRequest}
	 */
	@Deprecated
	public static HttpURLConnection openConnection(URL url, String proxyHost, int proxyPort)
	{
		HttpURLConnection httpConnection = null;
		try {
			Proxy proxy = null;
			if (false == TextUtils.isEmpty(proxyHost) && 0 < proxyPort) {
				SocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
				proxy = new Proxy(Proxy.Type.HTTP, sa);
			}

			if (null != proxy) {
				httpConnection = (HttpURLConnection) url.openConnection(proxy);
			}
			else {
				httpConnection = (HttpURLConnection) url.openConnection();
			}
		}
		catch(IOException ex) {
			DLog.w(TAG, "NetorkUtils.openConnection() failed with error:", ex);
		}
		return httpConnection;
	}
	
	/**
	 * Opens a HttpURLConnection and follows redirects until connection response code is 200 or a chain
	 * of redirects is exhausted.
	 * 
	 * @param connection	The HttpURLConnection start redirection walk and to base the new connections
	 * 						on.
	 * @return				Either a connection that has a return code, or the same connection that was 
	 * 						passed in as a parameter.  If an IOException occurs during the redirection walk,
	 * 						the HttpURLConnection is disconnected and the exception is re-thrown.
	 * 						
	 * @throws IOException	If the redirection walk fails for some reason
	 * 
	 * @deprecated			This method is provided for compatability with HttpURLConnection, however with
	 * 						{@link Request}, opening up an HttpURLConnection should be unnecessary
	 * 						Please use {@link Request} or it's subclasses {@link HttpRequest} or {@link MultiPartRequest}
	 */
	@Deprecated
	public static HttpURLConnection connectAndFollowRedirects(HttpURLConnection connection)
			throws IOException
	{
		HttpURLConnection httpConnection = connection;
		boolean isRedirect = Boolean.TRUE;
		while(isRedirect) {
			try {
				isRedirect = Boolean.FALSE;
				httpConnection.connect();
				int responseCode = httpConnection.getResponseCode();
				DLog.d(TAG, "NetworkUtils.connectAndFollowRedirects() Response Code: " + responseCode);
				if (200 != responseCode) {
					if (302 == responseCode ||
							HttpURLConnection.HTTP_MOVED_PERM == responseCode ||
							HttpURLConnection.HTTP_SEE_OTHER == responseCode) {
						String redirectedUrl = httpConnection.getHeaderField("Location");
						if(null != redirectedUrl) {
							isRedirect = Boolean.TRUE;
							URL url = new URL(redirectedUrl);
							httpConnection.disconnect();
							httpConnection = openConnection(url);
						}
					}
				}
			}
			catch(IOException ex) {
				httpConnection.disconnect();
				throw new IOException(ex);
			}
		}
		return httpConnection;
	}

}
