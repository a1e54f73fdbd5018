/*
 * Drives the password login screen through Host against a restarted BackendServer, whose user
 * "baker" has the password "bread123". Tests type into and tap views by resource id name or by
 * shown text. They then check the front activity, the shown errors and dialogs, and the LibraryApp
 * session. The helpers text and string look up a shown TextView and a resource string.
 */
package com.fendevo.android.core.auth.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fendevo.android.core.ui.activities.LoginActivity;
import com.fendevo.bakkerbart.android.Host;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.activity.sidemenu.SideMenuActivity;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

/**
 * Logging in with user name and password, and the rules of the password login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginFragmentTest {

	private final Host host = new Host();

	@Before
	public void startBackend() {
		// Runs before each test, so every test talks to a backend started anew.
		BackendServer.restart();
	}

	@Test
	public void logsInWithUserNameAndPassword() {
		// Host.login also passes the splash screen, so a successful login ends on
		// SideMenuActivity.
		assertTrue(host.login("baker", "bread123") instanceof SideMenuActivity);
		assertTrue(LibraryApp.getCurrent().isCurrentSessionValid());
		assertEquals("baker", LibraryApp.getCurrent().getCurrentUser().getUserName());
	}

	@Test
	public void wrongPasswordShowsBadCredentialsDialog() {
		host.launch();
		host.type("fragment_auth_pwd_username", "baker");
		// "rye" is not baker's password, so the login must fail, stay on LoginActivity and show
		// the bad-credentials dialog.
		host.type("fragment_auth_pwd_password", "rye");
		host.tap("fragment_auth_pwd_login");

		assertTrue(host.top() instanceof LoginActivity);
		assertNotNull(host.find(string(R.string.dialog_login_failed_title)));
		assertNotNull(host.find(string(R.string.dialog_credentials_invalid)));
		assertFalse(LibraryApp.getCurrent().isCurrentSessionValid());
	}

	@Test
	public void emptyFieldShowsItsError() {
		host.launch();
		// With both fields empty, only the user name is flagged; the missing password is flagged
		// once the name is filled in.
		host.tap("fragment_auth_pwd_login");
		assertEquals(string(R.string.auth_pwd_error_no_username), text("fragment_auth_pwd_username").getError());

		host.type("fragment_auth_pwd_username", "baker");
		host.tap("fragment_auth_pwd_login");
		assertEquals(string(R.string.auth_pwd_error_no_password), text("fragment_auth_pwd_password").getError());
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void rememberMeFillsInUserAndSavedPassword() {
		host.launch();
		host.type("fragment_auth_pwd_username", "baker");
		host.type("fragment_auth_pwd_password", "bread123");
		host.tap("fragment_auth_pwd_login");
		// Choosing the auth_pwd_name option and confirming it is what stores the user and
		// password, as the fields filled after logout show.
		host.tap(string(R.string.auth_pwd_name));
		host.tap(string(R.string.auth_pwd_setup_button_ok));
		// logout brings back the login screen, and settle lets it open before its fields are read.
		LibraryApp.getCurrent().logout();
		host.settle();
		assertEquals("baker", text("fragment_auth_pwd_username").getText().toString());
		assertEquals("bread123", text("fragment_auth_pwd_password").getText().toString());

		// Without "Remember me" the next login screen starts empty
		host.tap("fragment_auth_pwd_remember_check");
		host.tap("fragment_auth_pwd_login");
		// A tap alone leaves the splash screen up; splash waits for its Continue button, as
		// login() would.
		host.splash();
		assertTrue(host.top() instanceof SideMenuActivity);
		LibraryApp.getCurrent().logout();
		host.settle();
		assertEquals("", text("fragment_auth_pwd_username").getText().toString());
		assertEquals("", text("fragment_auth_pwd_password").getText().toString());
	}

	@Test
	public void forgotPasswordOpensResetPage() throws Exception {
		host.launch();
		host.tap("fragment_auth_pwd_forgot");

		// The reset page is no activity of the app, so Host records its intent in outside instead
		// of launching it.
		String page = host.outside.get(0).getDataString();
		assertEquals(BackendServer.start().baseUrl() + "passwordreset", page);
		// A 200 response shows the backend actually serves the page at that address.
		assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
	}

	private TextView text(String id) {
		return (TextView) host.find(id);
	}

	private static String string(int id) {
		// This helper is static because it needs no host; the application resolves the resource
		// id.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
