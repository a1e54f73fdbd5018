package com.welvodex.incrowd.android.framework.services.api;

import static org.junit.Assert.assertThrows;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The API's HTTPS connections trust a server only by the configured certificate hashes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InCrowdKeyManagerTest.TestApp.class)
public class InCrowdKeyManagerTest {

    /** SHA-256 (base64) of the first certificate in api-certificates.pem. */
    static final String TRUSTED_HASH = "DoO52MY1nfRDj60f1WoewAe4XNwJ7bDOzYQ2QKPsUFY=";

    public static class TestApp extends LibraryApp {
        @Override
        protected LibraryGlobals getGlobalsInternal() {
            LibraryGlobals globals = new LibraryGlobals();
            globals.API_URL = "https://127.0.0.1:8443/";
            globals.API_STATUS_URL = "https://127.0.0.1:8443/";
            globals.API_KEY = "key";
            globals.API_SECRET = "secret";
            globals.API_CERTIFICATE_HASHES = new String[] { "bm90IHRoaXMgY2VydGlmaWNhdGU=", TRUSTED_HASH };
            globals.API_PATH_FORGOT_PASS = "password/reset";
            globals.WHITELABEL_STRING_ID = "test";
            globals.APP_ID = "com.fendevo.bakkerbart.android";
            globals.APP_TYPE = "android";
            globals.APP_FLAVOR = "test";
            globals.APP_VERSION_CODE = 1;
            globals.APP_VERSION_NAME = "1.0";
            globals.APP_VERSION_NAME_LONG = "1.0 test";
            return globals;
        }
    }

    @Test
    public void trustsOnlyAServerWhoseCertificateHashIsConfigured() throws Exception {
        X509Certificate[] certificates;
        try (InputStream in = getClass().getResourceAsStream("/api-certificates.pem")) {
            certificates = CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new X509Certificate[0]);
        }
        final InCrowdKeyManager keyManager = new InCrowdKeyManager();

        keyManager.checkServerTrusted(new X509Certificate[] { certificates[0] }, "ECDHE_ECDSA");

        final X509Certificate[] otherServer = { certificates[1] };
        assertThrows(CertificateException.class, () -> keyManager.checkServerTrusted(otherServer, "ECDHE_ECDSA"));
    }
}
