/*
 * Extends HttpRequest with a step that replaces the socket factory of an HTTPS connection. The new
 * factory comes from a TLS SSLContext initialized with an InCrowdKeyManager as its only trust
 * manager.
 */
package com.welvodex.incrowd.android.framework.utils;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.services.api.InCrowdKeyManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Extension of HttpRequest that adds a TrustManager to the ensureTrustManager() method
 *
 */
public class HttpTrustRequest extends HttpRequest {

		public HttpTrustRequest(String urlString) {
			super(urlString);
		}
		
		public HttpTrustRequest(String urlString, HttpRequest.HttpMethod method) 
		{
			super(urlString, method);
		}
		
        /**
         * Has to run once the connection object exists and before it connects, since the socket
         * factory is used when the TLS socket is opened. A null or non-HTTPS connection only logs
         * a warning.
         */
        public void ensureTrustManager()
        {
            if (getConnection() != null && getConnection() instanceof HttpsURLConnection)
            {
                // Use the InCrowd trust manager for this connection
                HttpsURLConnection conn = (HttpsURLConnection) getConnection();
                TrustManager[] trustManagers = new TrustManager[] { new InCrowdKeyManager() };
                try
                {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    try
                    {
                        // Null key managers and a null random source leave those to the provider
                        // defaults, so only the trust manager changes.
                        sslContext.init(null, trustManagers, null);
                        conn.setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                    catch (KeyManagementException e)
                    {
                        // If the context cannot be set up, the failure is logged and the
                        // connection keeps its existing socket factory.
                        DLog.w("Request", getClass().getSimpleName() + ".ensureTrustManager() KeyManagment exception!",
                                e);
                    }
                }
                catch (NoSuchAlgorithmException e)
                {
                    DLog.w("Request", getClass().getSimpleName() + ".ensureTrustManager() no TLS algorithm!", e);
                }
            }
            else
            {
                DLog.w("Request", getClass().getSimpleName()
                        + ".ensureTrustManager() connection is null or not an HttpsConn: " + getConnection());
            }
        }
	
}
