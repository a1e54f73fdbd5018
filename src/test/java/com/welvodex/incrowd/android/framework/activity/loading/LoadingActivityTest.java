/*
 * Runs a password login against the local BackendServer and checks the loading step that follows
 * it. The @Before restarts the backend and types the credentials, but each test taps the login
 * button itself, so a test can change server settings after the restart and before login. The
 * first test checks the three offered auth modules, the menus and definitions stored during
 * loading, and the splash and its delayed dismiss button. The second test turns the splash off and
 * expects the side menu to follow the auth choice directly.
 */
package com.welvodex.incrowd.android.framework.activity.loading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.bakkerbart.android.Host;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.activity.sidemenu.SideMenuActivity;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.ContactDefinition;
import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * After login the loading screen fetches menus and definitions, offers the auth modules and shows the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/**
	 * JUnit 4 builds a new test instance for each test method, so each test gets its own Host.
	 */
	private final Host host = new Host();

	@Before
	public void logIn() {
		// restart() is stop() then start(), so whatever earlier tests changed in the server's
		// memory is gone and its settings are read again.
		BackendServer.restart();
		host.launch();
		host.type("fragment_auth_pwd_username", "baker");
		host.type("fragment_auth_pwd_password", "bread123");
	}

	@Test
	public void loadsMenusAndDefinitionsOffersAuthModulesAndShowsTheSplashUntilDismissed() throws Exception {
		// Login is tapped here and not in logIn(), so withoutASplashOnTheServerLoadingGoesOn can
		// switch the splash off before it.
		host.tap("fragment_auth_pwd_login");

		assertTrue(host.top() instanceof LoadingActivity);
		// Each auth module is found by its label string; a missing label makes find return null
		// and the assertion fail.
		for (int module : new int[] { R.string.auth_none, R.string.auth_pin_name, R.string.auth_pwd_name }) {
			assertNotNull(host.find(RuntimeEnvironment.getApplication().getString(module)));
		}
		CDICStorage storage = LibraryApp.getCurrent().getStorage();
		// These counts match the backend's data for user baker; they must change with that data.
		assertEquals(28, MenuFetchRequests.getAllMenus(storage).fetch().size());
		assertEquals(5, ContactDefinition.getContactDetailDefinitons(storage).size());
		assertEquals(6, ExtrasDefinition.getDetailDefinitons(storage).size());

		host.tap(RuntimeEnvironment.getApplication().getString(R.string.auth_none));
		assertTrue(host.top() instanceof LoadingActivity);
		assertEquals(View.VISIBLE, host.find("splash_container").getVisibility());
		// The cached splash must equal the server's file byte for byte, stored under the
		// activity's cache directory as resources/splash.
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/splash.png").toPath()),
				Files.readAllBytes(new File(host.top().getCacheDir(), "resources/splash").toPath()));
		// The dismiss button is absent while the splash is first shown and is only expected after
		// the timeout below.
		assertNull(host.find("splash_dismiss"));
		host.pass(LibraryApp.getGlobals().SPLASH_SCREEN_DISMISS_TIMEOUT);
		host.tap("splash_dismiss");
		assertTrue(host.top() instanceof SideMenuActivity);
	}

	@Test
	public void withoutASplashOnTheServerLoadingGoesOn() {
		// start() returns the server that logIn() started, so the setting changes that running
		// instance and takes effect for this login.
		BackendServer.start().setting("splash", "off");
		host.tap("fragment_auth_pwd_login");
		host.tap(RuntimeEnvironment.getApplication().getString(R.string.auth_none));
		// With no splash there is no dismiss tap, and the side menu must be on top right after the
		// auth choice.
		assertTrue(host.top() instanceof SideMenuActivity);
	}
}
