package com.welvodex.android.cdac.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Helpers for files.
 */
public class FileUtils {

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void delete(final File file) {
		final File[] children = file.listFiles();
		if ( null != children ) {
			for ( final File child : children ) {
				delete( child );
			}
		}
		file.delete();
	}

	/**
	 * Gets the file-system path of a content Uri (as a gallery picker gives) from its data column.
	 * When the provider has no such column, the Uri's own path is returned.
	 */
	public static String getPath(final Context context, final Uri uri) {
		String path = uri.getPath();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query( uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null );
			if ( null != cursor && cursor.moveToFirst() && false == cursor.isNull( 0 ) ) {
				path = cursor.getString( 0 );
			}
		} catch ( final RuntimeException e ) {
			DLog.w( "FileUtils", "FileUtils.getPath() no data column for " + uri, e );
		} finally {
			IOUtils.closeSilently( cursor );
		}
		return path;
	}
}
