/*
 * Checks what the Application's onCreate does with data left at a stored migration step. storeData
 * writes the step and a last user name into SecurePreferences and creates two empty databases.
 * Each test then calls onCreate and inspects the files, databases and preferences. Step 0 is
 * expected to be migrated up to step 2, and step 2 to be left as it is.
 */
package com.fendevo.android.core.app.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.fendevo.bakkerbart.android.Host;
import com.welvodex.android.cdac.secure.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * The app's start migrates data that an older version stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrateTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startMigratesDataOfOlderVersion() throws IOException {
		// A file under offline_available stands for an attachment saved offline; migrating from
		// step 0 must delete it.
		File attachment = new File(app.getFilesDir(), "offline_available/price-list.pdf");
		Files.write(attachment.toPath(), new byte[] { 1 });
		storeData(0);

		// onCreate is called directly, so the migration runs over the data just stored.
		app.onCreate();

		assertFalse(app.getDatabasePath("DB_old.db").exists());
		assertTrue(app.getDatabasePath("other.db").exists());
		assertFalse(attachment.exists());
		// After migrating, the stored step is 2, the same value the second test treats as current.
		assertEquals(2, new SecurePreferences(app).getInt("migration.version", 0));
		// A fresh launch on a restarted backend must show an empty user name field, so the last
		// user "baker" was cleared by the migration.
		BackendServer.restart();
		Host host = new Host();
		host.launch();
		assertEquals("", ((TextView) host.find("fragment_auth_pwd_username")).getText().toString());
	}

	@Test
	public void currentVersionKeepsData() {
		storeData(2);

		app.onCreate();

		assertTrue(app.getDatabasePath("DB_old.db").exists());
		// At step 2 nothing is migrated, so the last user survives.
		assertEquals("baker", new SecurePreferences(app).getString("login.last_user", null));
	}

	/** What a version of the app left: its migration step, a last user and databases. */
	private void storeData(int version) {
		// Both tests store the user "baker" and the same two databases; only the step differs.
		new SecurePreferences(app).edit().putInt("migration.version", version).putString("login.last_user", "baker").commit();
		app.openOrCreateDatabase("DB_old.db", Context.MODE_PRIVATE, null).close();
		app.openOrCreateDatabase("other.db", Context.MODE_PRIVATE, null).close();
	}
}
