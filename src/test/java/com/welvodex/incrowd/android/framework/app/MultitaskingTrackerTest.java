/*
 * After login, a short absence followed by a reopen must keep the side menu, but an absence longer
 * than the one-second multitask timeout must lead back to the login activity.
 */
package com.welvodex.incrowd.android.framework.app;

import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.ui.activities.LoginActivity;
import com.fendevo.bakkerbart.android.Host;
import com.welvodex.incrowd.android.framework.activity.sidemenu.SideMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * A user who stays away from the app longer than the multitask timeout comes back to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class MultitaskingTrackerTest {

	@Test
	public void multitaskTimeoutBringsLoginBack() throws InterruptedException {
		BackendServer.restart();
		Host host = new Host();
		host.login("baker", "bread123");
		// Set after login, so only the absences below run under the one-second timeout.
		LibraryApp.getGlobals().MULTITASK_TIMEOUT_SECONDS = 1;

		host.leave();
		host.reopen();
		assertTrue(host.top() instanceof SideMenuActivity);

		host.leave();
		// 1100 ms is just over the one-second timeout, so the reopen that follows counts as too
		// late.
		Thread.sleep(1100);
		host.reopen();
		assertTrue(host.top() instanceof LoginActivity);
	}
}
