/*
 * Checks the status message the backend can show when the app starts. Each test sets the status
 * through BackendServer before Host launches the app. The @After hook turns the status off again,
 * so later tests start without a message. "on" shows a dismissible message with a More info link;
 * "blocking" shows one that keeps the login form from appearing.
 */
package com.fendevo.android.core.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fendevo.bakkerbart.android.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The app starts on the login screen and shows the server's status message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@After
	public void statusOff() {
		BackendServer.start().setting("status", "off");
	}

	@Test
	public void startShowsLoginAndStatusMessage() {
		BackendServer.restart().setting("status", "on");
		Host host = new Host();

		assertTrue(host.launch() instanceof LoginActivity);
		assertNotNull(host.find("The new rota goes live on Monday."));
		host.tap("More info");
		// More info opens a URL outside the app, which Host records in outside.
		assertEquals(BackendServer.start().baseUrl() + "status-info", host.outside.get(0).getDataString());
		host.tap("OK");
		assertNotNull(host.find("fragment_auth_pwd_login"));
	}

	@Test
	public void blockingStatusMessageKeepsLoginClosed() {
		BackendServer.restart().setting("status", "blocking");
		Host host = new Host();
		host.launch();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(host.find("The app is being updated. Please try again later."));
		// With no OK button, the blocking message offers no way to dismiss it.
		assertNull(host.find("OK"));
		// Back is sent to the dialog directly. After settling, the dialog must still show and the
		// login button must stay hidden.
		dialog.onBackPressed();
		host.settle();
		assertTrue(dialog.isShowing());
		assertNull(host.find("fragment_auth_pwd_login"));
	}
}
