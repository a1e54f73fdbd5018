package com.welvodex.incrowd.android.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.ui.activities.LoginActivity;
import com.fendevo.bakkerbart.android.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

/**
 * J16: logout ends the session on the server and brings the login back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryAppTest {

	@Test
	public void logoutEndsServerSession() throws Exception {
		BackendServer.restart();
		Host host = new Host();
		host.login("baker", "bread123");
		String token = LibraryApp.getCurrent().getCurrentSession().sessionToken;

		LibraryApp.getCurrent().logout();
		host.settle();

		assertTrue(host.top() instanceof LoginActivity);
		HttpURLConnection menus = (HttpURLConnection) new URL(BackendServer.start().apiUrl() + "menu").openConnection();
		menus.setRequestProperty("Session-Token", token);
		assertEquals(401, menus.getResponseCode());
	}
}
