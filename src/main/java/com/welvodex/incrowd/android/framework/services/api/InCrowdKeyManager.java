/*
 * Decides trust for TLS connections by pinning. Client chains are always rejected. A server chain
 * passes only when the SHA-256 digest of its first certificate, Base64-encoded without line
 * breaks, equals one of the API_CERTIFICATE_HASHES in the app globals. getAcceptedIssuers names no
 * issuers.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.util.Base64;

import com.welvodex.incrowd.android.framework.app.LibraryApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for the API's HTTPS connections: a server is trusted only if the SHA-256 hash
 * (base64) of its certificate is one of {@link com.welvodex.incrowd.android.framework.app.LibraryGlobals#API_CERTIFICATE_HASHES}.
 */
public class InCrowdKeyManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client certificates are not trusted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("No server certificate");
        }
        String hash;
        try {
            // Only chain[0], the server's own certificate, is hashed; the issuer certificates
            // after it play no part in the decision.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(chain[0].getEncoded());
            // NO_WRAP keeps the encoding on one line, so it can equal a stored hash string
            // exactly.
            hash = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }
        for (String trusted : LibraryApp.getGlobals().API_CERTIFICATE_HASHES) {
            if (hash.equals(trusted)) {
                return;
            }
        }
        // The computed hash goes into the message, so a rejection shows which value the server
        // presented.
        throw new CertificateException("Server certificate is not trusted: " + hash);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
