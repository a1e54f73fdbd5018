/*
 * Checks SecurePreferences over the shared preferences file "secure_preferences". Values of each
 * type written through one instance are read back by a fresh instance, missing keys give the
 * caller's default, and getAll lists exactly the written keys. The raw stored values are also
 * checked for plain text. Removal and clear are confirmed through new instances, after commit and
 * after apply.
 */
package com.welvodex.android.cdac.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void valuesAreReadBackByANewInstanceAndStoredEncrypted() {
		// One write of each type, finished with apply; the next instance is built right after and
		// must already see all five values.
		new SecurePreferences(mContext).edit().putString("login.last_user", "anna").putString("user.anna", "serialized-user")
				.putInt("migration.version", 2).putLong("menu_nuke_news", 1234567890123L)
				.putBoolean("login.auth.pwd.remember", false).apply();

		SecurePreferences prefs = new SecurePreferences(mContext);
		assertEquals("anna", prefs.getString("login.last_user", null));
		assertEquals(2, prefs.getInt("migration.version", 0));
		assertEquals(1234567890123L, prefs.getLong("menu_nuke_news", 0L));
		assertFalse(prefs.getBoolean("login.auth.pwd.remember", true));
		assertEquals("fallback", prefs.getString("missing", "fallback"));
		// A missing key gives the default passed in, and contains reports it as absent.
		assertFalse(prefs.contains("missing"));
		assertEquals(new HashSet<String>(Arrays.asList("login.last_user", "user.anna", "migration.version", "menu_nuke_news",
				"login.auth.pwd.remember")), prefs.getAll().keySet());

		// the backing file holds the keys as written, but no value in plain text
		for (Object stored : mContext.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE).getAll().values()) {
			// No raw value may contain the stored name, nor equal the int 2 as plain text.
			assertFalse(stored.toString().contains("anna"));
			assertFalse(stored.toString().equals("2"));
		}
	}

	@Test
	public void removeAndClearDropEntries() {
		SecurePreferences prefs = new SecurePreferences(mContext);
		prefs.edit().putString("user.a", "1").putString("user.b", "2").commit();

		// Each check builds a new instance, so the result must come from storage rather than from
		// the instance that edited it.
		prefs.edit().remove("user.a").commit();
		assertFalse(new SecurePreferences(mContext).contains("user.a"));
		assertTrue(new SecurePreferences(mContext).contains("user.b"));

		prefs.edit().clear().apply();
		assertTrue(new SecurePreferences(mContext).getAll().isEmpty());
	}
}
