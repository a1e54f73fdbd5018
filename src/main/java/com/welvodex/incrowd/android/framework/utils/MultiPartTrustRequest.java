/*
 * Multipart request whose HTTPS connections get a socket factory from a TLS SSLContext initialized
 * with an InCrowdKeyManager as the only trust manager. createConnection installs it right after
 * the base class builds the connection, so every connection this request creates is configured.
 */
package com.welvodex.incrowd.android.framework.utils;

import com.welvodex.android.cdac.http.MultiPartRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.services.api.InCrowdKeyManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Copy of HttpTrustRequest, but extending MultiPartRequest
 * */

public class MultiPartTrustRequest extends MultiPartRequest
{

    public MultiPartTrustRequest(String url)
    {
        super(url);
    }

    @Override
    protected void createConnection(String proxyHost, int proxyPort)
    {
        // The base call must come first because it creates the object that getConnection()
        // returns. If the order were reversed, the check would find no new connection and only log
        // a warning.
        super.createConnection(proxyHost, proxyPort);
        ensureTrustManager();
    }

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
                    sslContext.init(null, trustManagers, null);
                    conn.setSSLSocketFactory(sslContext.getSocketFactory());
                }
                catch (KeyManagementException e)
                {
                    // A failure to initialize the context is logged, and the connection keeps its
                    // existing socket factory.
                    DLog.w("Request", getClass().getSimpleName() + ".ensureTrustManager() KeyManagment exception!", e);
                }
            }
            catch (NoSuchAlgorithmException e)
            {
                DLog.w("Request", getClass().getSimpleName() + ".ensureTrustManager() no TLS algorithm!", e);
            }
        }
        else
        {
            DLog.w("Request", getClass().getSimpleName() + ".ensureTrustManager() connection is null or not an HttpsConn: "
                    + getConnection());
        }
    }

}
