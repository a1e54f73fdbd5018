package com.welvodex.android.cdac.cache;

import java.io.File;
import java.io.InputStream;

/**
 * A cache of streams kept as files on disk, one file per key
 */
public interface DiskCache
{
	/**
	 * Gets the file for the specified key; it exists only when something was put under the key
	 */
	File get(String key);

	/**
	 * Stores the stream's contents under the specified key
	 */
	void put(String key, InputStream input);

	/**
	 * Removes what is stored under the specified key
	 */
	void remove(String key);

	/**
	 * Removes everything stored in the cache
	 */
	void clean();
}
