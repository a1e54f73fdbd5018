/*
 * Checks BaseDiskCache against a temporary folder. The constructor creates missing parent
 * directories, and a second put under the same key overwrites the first. get returns a File even
 * for absent keys, and remove deletes one entry. clean empties the directory, subfolders included,
 * and leaves it usable for later puts.
 */
package com.welvodex.android.cdac.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

public class BaseDiskCacheTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private static void put(BaseDiskCache cache, String key, String value) {
		cache.put(key, new ByteArrayInputStream(value.getBytes()));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void putGetRemoveAndClean() throws Exception {
		// Two levels below the root that do not exist yet, so the constructor must create the
		// parents as well.
		File directory = new File(mFolder.getRoot(), "cache/responses");
		BaseDiskCache cache = new BaseDiskCache(directory);
		assertTrue(directory.isDirectory());

		put(cache, "http://127.0.0.1/a", "alpha");
		put(cache, "http://127.0.0.1/b", "beta");
		put(cache, "http://127.0.0.1/a", "alpha 2");
		assertEquals("alpha 2", read(cache.get("http://127.0.0.1/a")));
		assertEquals("beta", read(cache.get("http://127.0.0.1/b")));
		// An unknown key gives a File whose exists() is false rather than null.
		assertFalse(cache.get("http://127.0.0.1/c").exists());

		cache.remove("http://127.0.0.1/a");
		assertFalse(cache.get("http://127.0.0.1/a").exists());

		// A subdirectory and a fresh entry are added so that clean is shown to remove directories
		// as well as files.
		assertTrue(new File(directory, "nested").mkdir());
		put(cache, "http://127.0.0.1/c", "gamma");
		cache.clean();
		assertTrue(directory.isDirectory());
		assertEquals(0, directory.list().length);
		put(cache, "http://127.0.0.1/a", "after clean");
		assertEquals("after clean", read(cache.get("http://127.0.0.1/a")));
	}
}
