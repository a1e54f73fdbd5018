/*
 * Checks the PIN login: setUpPin logs in with the password, chooses PIN 24680 and reaches the side
 * menu, before every test. The tests then either restart the app into its PIN screen through
 * nextStart or open Settings. Every step that waits for the app's verdict on a PIN goes through
 * await, which settles repeatedly. stored() reads baker's saved user each time it is called, so
 * the tests can check the failed attempt count and whether a PIN module is still kept.
 */
package com.fendevo.bakkerbart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.fendevo.android.core.auth.User;
import com.welvodex.incrowd.android.framework.activity.sidemenu.SideMenuActivity;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** A PIN chosen after login, then used at the next start and guarded by settings. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets its own Host.
	 */
	private final Host host = new Host();

	/** Logs in with the password and takes the offer of a PIN. */
	@Before
	public void setUpPin() {
		backend.BackendServer.restart();
		host.launch();
		host.type("fragment_auth_pwd_username", "baker");
		host.type("fragment_auth_pwd_password", "bread123");
		host.tap("fragment_auth_pwd_login");
		// Takes the offer of a PIN that follows a successful password login.
		host.tap("PIN");
		host.type("auth_pin_input", "24680");
		// The confirmation appears only after the PIN has been processed, so the test waits for it
		// before tapping OK.
		await(() -> host.find("Your PIN is set.") != null);
		host.tap("OK");
		host.splash();
		assertTrue(host.top() instanceof SideMenuActivity);
	}

	/** Leaves the app and starts it again: the PIN login of the last user. */
	private void nextStart() {
		host.back();
		// Back from the side menu closes the last activity; a null top means the app has been
		// left.
		assertNull(host.top());
		host.launch();
		// The PIN screen of the next start shows the last user's name.
		assertNotNull(host.find("baker"));
	}

	/** Types a wrong PIN: true when the field shook as it was cleared for the next try. */
	private boolean typeWrongPin(String id) {
		final TextView field = (TextView) host.find(id);
		// A one-element array lets the anonymous watcher set the result from inside its callback.
		final boolean[] shook = { false };
		TextWatcher clearing = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With |= the flag stays true once any clear to empty happened while a
				// TranslateAnimation was set on the field.
				shook[0] |= s.length() == 0 && field.getAnimation() instanceof TranslateAnimation;
			}
		};
		field.addTextChangedListener(clearing);
		// "11111" differs from the PIN 24680 chosen in setup.
		host.type(id, "11111");
		await(() -> field.length() == 0);
		// The watcher is removed so that later typing in the same field is not counted.
		field.removeTextChangedListener(clearing);
		return shook[0];
	}

	/** The PIN is checked off the main thread, which Host does not wait for: settles until the app answered. */
	private void await(BooleanSupplier answered) {
		// At most 100 settles; if the condition never holds, the assertion below fails the test.
		for (int i = 0; i < 100 && !answered.getAsBoolean(); i++) {
			host.settle();
		}
		assertTrue(answered.getAsBoolean());
	}

	private static User stored() {
		return LibraryApp.getCurrent().getUserStorage().getUser("baker");
	}

	@Test
	public void nextStartLogsInWithThePin() {
		nextStart();
		// A wrong PIN first, then the right one: success must reset the failed attempt count to 0.
		assertTrue(typeWrongPin("fragment_auth_pin_input"));
		host.type("fragment_auth_pin_input", "24680");
		await(() -> host.find("splash_container") != null);
		host.splash();
		assertTrue(host.top() instanceof SideMenuActivity);
		assertEquals("baker", LibraryApp.getCurrent().getCurrentUser().getUserName());
		assertEquals(0, stored().getFailedAttemptCount());
	}

	@Test
	public void wrongPinShakesAndCountsUntilTheFifthLocks() {
		nextStart();
		for (int attempt = 1; attempt <= 4; attempt++) {
			assertTrue(typeWrongPin("fragment_auth_pin_input"));
			// Each of the first four wrong PINs shakes the field and raises the stored count to
			// that attempt number.
			assertEquals(attempt, stored().getFailedAttemptCount());
		}
		host.type("fragment_auth_pin_input", "11111");
		await(() -> host.find("Too many wrong attempts. Please log in with your password.") != null);
		host.tap("OK");
		assertNotNull(host.find("fragment_auth_pwd_password"));
		// The fifth wrong PIN shows the lock message instead of a shake, returns to the password
		// login and drops the stored PIN module.
		assertFalse(stored().hasAuthModule());
	}

	@Test
	public void settingsAsksForThePinBeforeDroppingIt() {
		Screens.openHomeTile(host, "Settings");
		assertEquals("PIN", Screens.texts(host, "fragment_settings_auth_name").get(0));
		host.tap("Login method");
		// Changing the login method first asks for the current PIN, and a wrong one shakes the
		// field just as at login.
		assertTrue(typeWrongPin("auth_pin_input"));
		assertNotNull(host.find("Enter your PIN."));
		host.type("auth_pin_input", "24680");
		// The Login method screen opens only after the right PIN.
		await(() -> "Login method".equals(host.top().getActionBar().getTitle().toString()));
		host.tap("Password");
		assertEquals("Password", Screens.texts(host, "fragment_settings_auth_name").get(0));
		// Choosing Password removes the PIN module from the stored user.
		assertFalse(stored().hasAuthModule());
	}
}
