/*
 * Checks push handling end to end against the local backend. After login, the channel id from the
 * push library must appear, Base64-encoded, as the device's push token on the server. A
 * notification-opened broadcast that carries a route must then land on that route's screen.
 * Without a session, the same push shows the login first, and the routed screen appears only after
 * login and splash, with its parent screens stacked behind it.
 */
package com.fendevo.bakkerbart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.fendevo.android.core.ui.activities.LoginActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.BaseIntentReceiver;
import com.welvodex.android.cdac.utils.UDID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push registration reaches the backend; an opened push with a route opens that content. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String ROUTE = "menu-21.item-502";

	private final Host host = new Host();

	@Before
	public void start() {
		// Restarting the backend before each test drops sessions and device records left by
		// earlier tests, so each test sees only its own device and login.
		backend.BackendServer.restart();
	}

	/** The user opens the notification of a push whose payload names a route, as the push service hands it over. */
	private void openPush(String route) {
		Bundle payload = new Bundle();
		payload.putString("alert", "The winter issue is out");
		payload.putString("route", route);
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// The intent is limited to the app's package and carries that package name as its
		// category. The payload goes under the push-bundle extra, with notification id 1.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED)
				.setPackage(app).addCategory(app)
				.putExtra(BaseIntentReceiver.EXTRA_PUSH_BUNDLE, payload)
				.putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 1));
		// The receiver's work and any screen it starts run only when Host settles, so titles are
		// read after this.
		host.settle();
	}

	private String title() {
		return host.top().getActionBar().getTitle().toString();
	}

	@Test
	public void registrationIsSentAndAPushOpensItsRoute() {
		host.login("baker", "bread123");
		String channel = UAirship.shared().getPushManager().getChannelId();
		String device = backend.BackendServer.start().device(UDID.getUDID(host.top()));
		// NO_WRAP keeps the encoding on one line, so it can match inside the quoted JSON value of
		// the device record.
		assertTrue(device, device.contains("\"push_token\":\"" + Base64.encodeToString(channel.getBytes(), Base64.NO_WRAP) + "\""));

		openPush(ROUTE);
		assertEquals("Winter issue", title());
	}

	@Test
	public void withoutSessionThePushOpensThroughLoginRootFirst() {
		host.launch();
		openPush(ROUTE);
		assertTrue(host.top() instanceof LoginActivity);
		host.type("fragment_auth_pwd_username", "baker");
		host.type("fragment_auth_pwd_password", "bread123");
		host.tap("fragment_auth_pwd_login");
		host.tap("Password");
		host.splash();
		assertEquals("Winter issue", title());
		// Going back walks the stack that the push built: first the route's parent "Issues", then
		// the root "Magazine", not straight out of the app.
		host.back();
		assertEquals("Issues", title());
		host.back();
		assertEquals("Magazine", title());
	}
}
