package com.fendevo.bakkerbart.android;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

/**
 * Another phone calling the backend replacement straight, as a second user, or the same user on a
 * second device, would: what it changes is what the app under test later finds on the server.
 */
final class AnotherDevice {

	private AnotherDevice() {
	}

	/** Logs in and gives the session token. */
	static String login(String user, String password) throws IOException {
		String login = "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"key\":\"" + BackendServer.start().setting("api_key")
				+ "\",\"secret\":\"" + BackendServer.start().setting("api_secret") + "\",\"device_fingerprint\":\"another\"}";
		return new String(call("POST", "session", null, null, login.getBytes(UTF_8)), UTF_8)
				.replaceAll(".*\"session_token\":\"([^\"]+)\".*", "$1");
	}

	static byte[] call(String method, String path, String token, String type, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.start().apiUrl() + path).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("Session-Token", token);
		}
		if (body != null) {
			connection.setDoOutput(true);
			if (type != null) {
				connection.setRequestProperty("Content-Type", type);
			}
			connection.getOutputStream().write(body);
		}
		return connection.getInputStream().readAllBytes();
	}
}
