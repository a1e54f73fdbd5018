package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;

/**
 * The storage a ManagedObjectStorage keeps its tables in. Opening it calls back the listener.
 */
public interface PersistentStorage {

	/**
	 * Receives the storage's life-cycle callbacks while it is opened.
	 */
	interface PersistentStorageListener {

		void onCreate(PersistentStorage storage);

		void onUpgrade(PersistentStorage storage, int oldVersion, int newVersion);

		void onOpen(PersistentStorage storage);
	}

	void setListener(PersistentStorageListener host);

	void openStorage();

	void closeStorage();

	void deleteStorage();

	boolean isOpen();

	void beginTransaction();

	void setTransactionSuccessful();

	void endTransaction();

	void execSQL(String sql);

	Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit);

	Statement compileStatement(String sql);
}
