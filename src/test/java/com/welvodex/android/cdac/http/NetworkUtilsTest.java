/*
 * Checks two NetworkUtils behaviours. An HTTPS connection opened through a proxy keeps the default
 * SSL socket factory. connectAndFollowRedirects follows a 302 with a Location to its target, and
 * returns a 302 that has no Location. The test server answers /moved with a Location to /here,
 * /here with 200, and any other path with a bare 302.
 */
package com.welvodex.android.cdac.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connections that NetworkUtils opens keep the platform's certificate checks, and a redirect walk
 * ends.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	@Test
	public void httpsThroughAProxyChecksCertificates() throws IOException {
		// No request is sent; the check is only on the socket factory of the unopened connection.
		HttpsURLConnection connection = (HttpsURLConnection) NetworkUtils.openConnection(new URL("https://localhost/api/"), "127.0.0.1", 3128);
		assertSame(HttpsURLConnection.getDefaultSSLSocketFactory(), connection.getSSLSocketFactory());
	}

	@Test
	public void redirectsAreFollowedAndOneWithoutLocationEnds() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/moved")) {
				exchange.getResponseHeaders().add("Location", base + "/here");
			}
			// A length of -1 sends the status with no body.
			exchange.sendResponseHeaders(path.equals("/here") ? 200 : 302, -1);
			exchange.close();
		});
		server.start();
		try {
			HttpURLConnection moved = NetworkUtils.connectAndFollowRedirects(NetworkUtils.openConnection(new URL(base + "/moved")));
			assertEquals(base + "/here", moved.getURL().toString());
			assertEquals(200, moved.getResponseCode());
			// The second walk runs on a daemon thread with a 10-second limit, so a walk that never
			// ends fails the test instead of hanging the run.
			FutureTask<Integer> nowhere = new FutureTask<>(
					() -> NetworkUtils.connectAndFollowRedirects(NetworkUtils.openConnection(new URL(base + "/nowhere"))).getResponseCode());
			Thread walk = new Thread(nowhere);
			walk.setDaemon(true);
			walk.start();
			assertEquals(302, (int) nowhere.get(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
