/*
 * Stands in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper, which is not served. It hands
 * on to android.database.sqlite.SQLiteOpenHelper. The password is taken and not used: NO
 * ENCRYPTION, the database file is plain SQLite.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;

	private SQLiteDatabase mDatabase;

	public SQLiteOpenHelper(final Context context, final String name, final CursorFactory factory, final int version) {
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
			@Override
			public void onCreate(final android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(final android.database.sqlite.SQLiteDatabase db, final int oldVersion, final int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}

			@Override
			public void onOpen(final android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onOpen(wrap(db));
			}
		};
	}

	/** One wrapper per opened database, so every callback and the caller see the same object. */
	private synchronized SQLiteDatabase wrap(final android.database.sqlite.SQLiteDatabase db) {
		if (null == mDatabase || mDatabase.mDatabase != db) {
			mDatabase = new SQLiteDatabase(db);
		}
		return mDatabase;
	}

	/** The password is ignored: the database is not encrypted. */
	public SQLiteDatabase getWritableDatabase(final String password) {
		return wrap(mHelper.getWritableDatabase());
	}

	public void close() {
		mHelper.close();
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(final SQLiteDatabase db) {
	}
}
