/*
 * Loads two certificates from a test resource, configures a hash list holding one other value and
 * TRUSTED_HASH, and checks that InCrowdKeyManager accepts a chain with the first certificate but
 * throws CertificateException for the second.
 */
package com.welvodex.incrowd.android.framework.services.api;

import static org.junit.Assert.assertThrows;

import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The API's HTTPS connections trust a server only by the configured certificate hashes.
 */
@RunWith(RobolectricTestRunner.class)
public class InCrowdKeyManagerTest {

    /** SHA-256 (base64) of the first certificate in api-certificates.pem. */
    static final String TRUSTED_HASH = "DoO52MY1nfRDj60f1WoewAe4XNwJ7bDOzYQ2QKPsUFY=";

    @Test
    public void trustsOnlyAServerWhoseCertificateHashIsConfigured() throws Exception {
        X509Certificate[] certificates;
        try (InputStream in = getClass().getResourceAsStream("/api-certificates.pem")) {
            // The PEM resource must hold at least two certificates, since the test uses indexes 0
            // and 1.
            certificates = CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new X509Certificate[0]);
        }
        // The hashes are set on the globals before the key manager is built and used; the first
        // entry matches neither certificate.
        LibraryApp.getGlobals().API_CERTIFICATE_HASHES = new String[] { "bm90IHRoaXMgY2VydGlmaWNhdGU=", TRUSTED_HASH };
        final InCrowdKeyManager keyManager = new InCrowdKeyManager();

        // The test passes this step only if the call returns without throwing.
        keyManager.checkServerTrusted(new X509Certificate[] { certificates[0] }, "ECDHE_ECDSA");

        final X509Certificate[] otherServer = { certificates[1] };
        // The lambda can use only effectively final locals, hence the separate final array.
        assertThrows(CertificateException.class, () -> keyManager.checkServerTrusted(otherServer, "ECDHE_ECDSA"));
    }
}
