/*
 * Exercises the settings screen, which each test reaches by restarting the backend, logging in and
 * tapping the Settings home tile. One test checks the shown user and login type. It also checks
 * that each info and licence entry opens its bundled HTML asset under its own title, and that
 * repeated taps on the login row bring up a build dialog. The other test checks that the push
 * switch reaches the backend and is still off when the screen reopens, and that logging out kills
 * the session token on the server.
 */
package com.fendevo.bakkerbart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.fendevo.android.core.ui.activities.LoginActivity;
import com.welvodex.android.cdac.utils.UDID;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Settings: reached from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Host host = new Host();

	@Before
	public void start() {
		// The restart must come before login so that the session is created on the fresh server.
		backend.BackendServer.restart();
		host.login("baker", "bread123");
		Screens.openHomeTile(host, "Settings");
	}

	@Test
	public void userPagesAndVersion() throws IOException {
		assertNotNull(host.find("baker"));
		assertEquals("Password", Screens.texts(host, "fragment_settings_auth_name").get(0));

		host.tap("Disclaimer");
		assertPage("Disclaimer", "disclaimer_android.html");
		host.back();
		host.tap("Licences");
		// Pairs of entry title and asset file name, read two at a time by the loop below.
		String[] pages = { "Urbanairship-lib-3.3.1", "urbanairship_license.html", "Universal-image-loader-1.9.1", "apache_license.html",
				"Jackson-2.4.2", "apache_license.html", "SQLCipher", "sql_cipher_license.html" };
		for (int i = 0; i < pages.length; i += 2) {
			host.tap(pages[i]);
			assertPage(pages[i], pages[i + 1]);
			host.back();
		}
		host.back();

		// After four taps on the "Logged in as" row, the About dialog is expected; its text is
		// read from android.R.id.message in the dialog's window.
		for (int i = 0; i < 4; i++) {
			host.tap("Logged in as");
		}
		assertNotNull(host.find("About this app"));
		assertEquals("Build: neutral\n\nVersion: 1.0\n\nFull version: 1.0-neutral",
				((TextView) host.screen().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void pushSwitchIsSentAndKeptAndLogoutEndsTheSession() throws IOException {
		String udid = UDID.getUDID(host.top());
		String token = LibraryApp.getCurrent().getCurrentSession().sessionToken;
		assertTrue(backend.BackendServer.start().device(udid).contains("\"push\":1"));

		host.tap("fragment_settings_pushMessages");
		// The device record is checked only after leaving the screen, so the switch change must
		// have reached the backend by then as push 0.
		host.back();
		assertTrue(backend.BackendServer.start().device(udid).contains("\"push\":0"));
		Screens.openHomeTile(host, "Settings");
		assertFalse(((Switch) host.find("fragment_settings_pushMessages")).isChecked());

		host.tap("Log out");
		assertTrue(host.top() instanceof LoginActivity);
		// The old session token is sent again on a plain request to the menu endpoint; a 401 shows
		// the logout ended the session on the server, not only in the app.
		HttpURLConnection call = (HttpURLConnection) new URL(backend.BackendServer.start().apiUrl() + "menu").openConnection();
		call.setRequestProperty("Session-Token", token);
		assertEquals(401, call.getResponseCode());
	}

	private void assertPage(String title, String asset) throws IOException {
		assertEquals(title, host.top().getActionBar().getTitle().toString());
		WebView page = (WebView) host.find("webview");
		// Robolectric's shadow records the last URL loaded, because no page is rendered. The asset
		// is then opened to show the file exists and has content.
		assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
		try (InputStream in = host.top().getAssets().open(asset)) {
			assertTrue(in.read() > 0);
		}
	}
}
