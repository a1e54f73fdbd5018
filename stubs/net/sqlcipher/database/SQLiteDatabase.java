/*
 * Stands in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, which is not served (its native
 * libraries are Android-only). Every call is handed on to android.database.sqlite.SQLiteDatabase:
 * NO ENCRYPTION, the database file is plain SQLite.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

	final android.database.sqlite.SQLiteDatabase mDatabase;

	SQLiteDatabase(final android.database.sqlite.SQLiteDatabase database) {
		mDatabase = database;
	}

	/** There are no native libraries to load. */
	public static void loadLibs(final Context context) {
	}

	public boolean isOpen() {
		return mDatabase.isOpen();
	}

	public void close() {
		mDatabase.close();
	}

	public void beginTransaction() {
		mDatabase.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDatabase.endTransaction();
	}

	public void execSQL(final String sql) {
		mDatabase.execSQL(sql);
	}

	public Cursor query(final boolean distinct, final String table, final String[] columns, final String selection,
			final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String limit) {
		return mDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public SQLiteStatement compileStatement(final String sql) {
		return new SQLiteStatement(mDatabase.compileStatement(sql));
	}
}
