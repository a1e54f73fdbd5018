/*
 * Serves the storage interface from a SQLCipher database opened with a password key. The
 * open-helper callbacks keep the database they receive and forward to the listener, so setListener
 * must come before openStorage, which is what triggers onCreate, onUpgrade or onOpen. All other
 * methods delegate to the held database and need the storage open.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class PersistentStorageImp extends SQLiteOpenHelper implements PersistentStorage {

	private static boolean	sLibsLoaded	= false;
	private Context			mApp;
	private SQLiteDatabase	mDatabase;
	private final String	mKey;
	private final String	mDbName;
	private PersistentStorageListener mHost;

	public PersistentStorageImp(final Context context, final String name, final int version, String password) {
		super(context, name, null, version);
		loadLibs(context);
		mKey = password;
		mDbName = name;
		mApp = context.getApplicationContext();
	}

	/**
	 * The native libraries load once per process; the static flag skips later constructions.
	 */
	private static final void loadLibs(Context context) {
		if (false == sLibsLoaded) {
			SQLiteDatabase.loadLibs(context);
			sLibsLoaded = true;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mDatabase = db;
		mHost.onCreate(this);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mDatabase = db;
		mHost.onUpgrade(this, oldVersion, newVersion);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		mDatabase = db;
		mHost.onOpen(this);
	}

	@Override
	public void setListener(PersistentStorageListener host) {
		mHost = host;
	}

	@Override
	public void openStorage() {
		// The key is passed on each open; this call runs whichever helper callback applies before
		// returning.
		mDatabase = this.getWritableDatabase(mKey);
	}

	@Override
	public void closeStorage() {
		if (mDatabase != null) {
			mDatabase.close();
			// After this, isOpen and every delegating method need openStorage again, as they use
			// the field without a null check.
			mDatabase = null;
		}
		this.close();
	}

	@Override
	public void deleteStorage() {
		closeStorage();
		// Closed first so the database file is no longer held open when it is removed.
		mApp.deleteDatabase(mDbName);
	}

	@Override
	public boolean isOpen() {
		return mDatabase.isOpen();
	}

	@Override
	public void beginTransaction() {
		mDatabase.beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		mDatabase.endTransaction();
	}

	@Override
	public void execSQL(String sql) {
		mDatabase.execSQL(sql);
	}

	@Override
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {

		return mDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	@Override
	public Statement compileStatement(String sql) {
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		// Callers get only the Statement interface, never the SQLCipher type.
		return new StatementWrapper(statement);
	}

}
