package com.welvodex.android.cdac.cache;

import com.welvodex.android.cdac.secure.CryptographyUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FileUtils;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.android.cdac.utils.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The DiskCache class is a container object for storing and retrieving data to and from disk
 */
public class BaseDiskCache implements DiskCache
{
	/** The root directory for this cache */
	private File mDirectory = null;

	/**
	 * Creates a new DiskCache object with the specified directory
	 * 
	 * @param file					The directory for the cache object to use as it's root directory
	 * @throws FileNotFoundException
	 */
	public BaseDiskCache(final File file) throws FileNotFoundException {
		mDirectory = file;

		ensureDirectory();
	}

	/**
	 * Ensures that the root directory for the cache exists and if it doesn't, creates it.
	 * 
	 * @throws FileNotFoundException	Will throw this exception if the root directory for the cache doesn't exist
	 * 									and can't be created AND will also throw this exception if the root directory
	 * 									is not a directory
	 */
	protected void ensureDirectory() throws FileNotFoundException
	{
		if(false == mDirectory.exists()) {
			mDirectory.mkdirs();
		}

		if(false == mDirectory.isDirectory()) {
			throw new FileNotFoundException("File not a directory!");
		}
	}

	/**
	 * Generates a unique name for the specified key
	 * @param key		The key string to uniquely define
	 * @return			The uniquely generated key
	 */
	protected String generateName(final String key)
	{
		final String name = CryptographyUtils.createMD5ForString(key);
		return name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvodex.android.cdac.cache.DiskCache#get(java.lang.String)
	 */
	public File get(final String key)
	{
		final String name = generateName(key);
		final File file = new File(mDirectory, name);
		return file;
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvodex.android.cdac.cache.DiskCache#put(java.lang.String, java.io.InputStream)
	 */
	public void put(final String key, final InputStream input)
	{
		final File file = get(key);

		FileOutputStream fos = null;
		try {
			ensureDirectory();

			fos = new FileOutputStream(file);
			StreamUtils.copy(input, fos);
		}
		catch(final IOException ioe) {
			DLog.e("DiskCache", this.getClass().getSimpleName() + ".put()", ioe);
			if(null != fos) {
				IOUtils.closeSilently(fos);
				fos = null;
				FileUtils.delete(file);
			}
		}
		finally {
			IOUtils.closeSilently(fos);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvodex.android.cdac.cache.DiskCache#remove(java.lang.String)
	 */
	public void remove(final String key)
	{
		final File file = get(key);
		if(true == file.exists()) {
			FileUtils.delete(file);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvodex.android.cdac.cache.DiskCache#clean()
	 */
	public void clean()
	{
		FileUtils.delete(mDirectory);

		try {
			ensureDirectory();
		}
		catch(final IOException e) {
			DLog.e("DiskCache", this.getClass().getSimpleName() + ".clean()", e);
		}
	}

	/**
	 * Gets the root directory of the cache
	 * 
	 * @return		The root directory of the cache
	 */
	protected File getDirectory()
	{
		return mDirectory;
	}

}
