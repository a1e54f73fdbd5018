/*
 * Drives HttpRequest and MultiPartRequest against a com.sun HttpServer bound to a free loopback
 * port, one per test. The handler records the method, headers and body of the last request, then
 * answers by path: /menus with an X-total header and JSON, /echo with 201 and the request body,
 * /missing with 404 and an error JSON, and anything else with 200 "ok". Tests read the recorded
 * fields after the response code returns, covering headers and disk caching, sent bodies, error
 * bodies, a refused connection and the byte layout of a multipart upload.
 */
package com.welvodex.android.cdac.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Requests against a small server on 127.0.0.1 started by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	private HttpServer mServer;
	private String mBaseUrl;
	/**
	 * These are written on the server's handler thread and read by the test thread, hence
	 * volatile.
	 */
	private volatile String mMethod;
	private volatile Headers mHeaders;
	private volatile byte[] mBody;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 0 means the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		mMethod = exchange.getRequestMethod();
		mHeaders = exchange.getRequestHeaders();
		mBody = readAll(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		byte[] response = "ok".getBytes(StandardCharsets.UTF_8);
		if ("/menus".equals(path)) {
			exchange.getResponseHeaders().add("X-total", "2");
			response = "{\"menus\":[1,2]}".getBytes(StandardCharsets.UTF_8);
		} else if ("/echo".equals(path)) {
			code = 201;
			response = mBody;
		} else if ("/missing".equals(path)) {
			code = 404;
			response = "{\"error\":{\"code\":31,\"message\":\"Not found\"}}".getBytes(StandardCharsets.UTF_8);
		}
		// The exact length is sent before the body, so /echo returns just the bytes it received.
		exchange.sendResponseHeaders(code, response.length);
		exchange.getResponseBody().write(response);
		exchange.close();
	}

	private static byte[] readAll(InputStream input) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until -1 so that bodies longer than the 4096-byte buffer are joined in order.
		for (int n; (n = input.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		input.close();
		return bytes.toByteArray();
	}

	private static String text(InputStream input) throws java.io.IOException {
		return new String(readAll(input), StandardCharsets.UTF_8);
	}

	@Test
	public void getReadsCodeHeadersAndBodyAndTheResponseCanBeCachedOnDisk() throws Exception {
		HttpRequest request = HttpRequest.get(mBaseUrl + "/menus").setConnectTimeout(5000).setReadTimeout(5000)
				.requestHeader("X-ICP-Client", "cdac-test");

		// The recorded method and header are checked only after responseCode, by which point the
		// request must have been sent.
		assertEquals(200, request.responseCode());
		assertEquals("GET", mMethod);
		assertEquals("cdac-test", mHeaders.getFirst("X-ICP-Client"));
		assertEquals(Collections.singletonList("2"), request.responseHeaders().get("X-total"));

		// The disk cache stores the body together with its headers, so the cached copy gives back
		// both X-total and the JSON.
		HttpResponseDiskCache cache = new HttpResponseDiskCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "http"));
		cache.put(request, request.responseStream());
		HttpCachedResponse cached = cache.get(request);
		assertEquals("2", cached.responseHeader("X-total"));
		assertEquals("{\"menus\":[1,2]}", text(cached.responseStream()));
		cached.close();
	}

	@Test
	public void postAndPutSendTheirBodies() throws Exception {
		// HttpMethod.cast turns the lowercase name into the POST method, which the server then
		// records as "POST".
		HttpRequest post = new HttpRequest(mBaseUrl + "/echo", HttpRequest.HttpMethod.cast("post"));
		post.requestHeader("Content-Type", "application/json");
		// The euro sign checks that the body is sent as UTF-8, since the echo is decoded as UTF-8
		// and compared.
		new ObjectMapper().writeValue(post.bodyWriter(), Collections.singletonMap("message", "Vers brood €"));

		assertEquals(201, post.responseCode());
		assertEquals("POST", mMethod);
		assertEquals("application/json", mHeaders.getFirst("Content-Type"));
		assertEquals("{\"message\":\"Vers brood €\"}", text(post.responseStream()));

		HttpRequest put = new HttpRequest(mBaseUrl + "/echo", HttpRequest.HttpMethod.PUT);
		put.writeBody(new ByteArrayInputStream("{\"liked\":true}".getBytes(StandardCharsets.UTF_8)));
		assertEquals(201, put.responseCode());
		assertEquals("PUT", mMethod);
		assertEquals("{\"liked\":true}", text(put.responseStream()));
	}

	@Test
	public void errorBodyIsReadOn4xxAndAFailedConnectionThrowsHttpRequestException() throws Exception {
		HttpRequest request = new HttpRequest(mBaseUrl + "/missing", HttpRequest.HttpMethod.DELETE);
		assertEquals(404, request.responseCode());
		assertEquals("DELETE", mMethod);
		assertEquals("{\"error\":{\"code\":31,\"message\":\"Not found\"}}", text(request.responseStream()));

		// With the server stopped the next connect fails, and the IOException must come wrapped as
		// the cause of an HttpRequestException.
		mServer.stop(0);
		try {
			new HttpRequest(mBaseUrl + "/menus").responseCode();
			fail("no server should answer");
		} catch (HttpRequestException expected) {
			assertTrue(expected.getCause() instanceof java.io.IOException);
		}
	}

	@Test
	public void multiPartRequestDeliversEveryPartWhole() throws Exception {
		// Each byte value from 0 to 255 appears 16 times, so any byte changed by a text encoding
		// would show.
		byte[] photo = new byte[4096];
		for (int i = 0; i < photo.length; i++) {
			photo[i] = (byte) i;
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(photo);
		}

		MultiPartRequest request = new MultiPartRequest(mBaseUrl + "/upload");
		request.multiPart("message", "Vers brood!").multiPart("media", file);
		assertEquals(200, request.responseCode());

		String contentType = mHeaders.getFirst("Content-Type");
		assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
		String boundary = contentType.substring(contentType.indexOf('=') + 1);
		// ISO-8859-1 maps each byte to one char and back, so the binary part survives the split.
		// Splitting on "--boundary" yields the empty preamble, the two parts and the closing
		// "--\r\n".
		String[] parts = new String(mBody, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary));
		assertEquals(4, parts.length);
		assertEquals("--\r\n", parts[3]);

		String[] message = parts[1].split("\r\n\r\n", 2);
		assertEquals("\r\nContent-Disposition: form-data; name=\"message\"", message[0]);
		assertEquals("Vers brood!\r\n", message[1]);

		String[] media = parts[2].split("\r\n\r\n", 2);
		assertEquals("\r\nContent-Disposition: form-data; name=\"media\"; filename=\"photo.png\"\r\nContent-Type: image/png", media[0]);
		// The last two chars are the CRLF before the next boundary; the rest must equal the file
		// byte for byte.
		assertArrayEquals(photo, media[1].substring(0, media[1].length() - 2).getBytes(StandardCharsets.ISO_8859_1));
	}
}
