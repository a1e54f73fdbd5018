package com.welvodex.incrowd.android.framework.activity;

import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.ui.activities.LoginActivity;
import com.fendevo.bakkerbart.android.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * An answer that the session is unknown (-4005) brings the login back.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentActivityTest {

	@Test
	public void unauthorizedAnswerBringsLoginBack() {
		BackendServer.restart();
		Host host = new Host();
		host.login("baker", "bread123");

		// The server restarts and forgets the session; opening Magazine loads its menus' content
		BackendServer.restart();
		host.menu();
		host.tap("Magazine");

		assertTrue(host.top() instanceof LoginActivity);
	}
}
