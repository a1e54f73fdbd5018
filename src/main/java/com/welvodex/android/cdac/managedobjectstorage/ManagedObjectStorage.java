/*
 * Builds the abstract storage on the SQLCipher-backed implementation using the caller's name,
 * version and password.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.content.Context;

public abstract class ManagedObjectStorage extends BaseManagedObjectStorage {

	public ManagedObjectStorage(Context context, String dbName, int dbVersion, String password) {
		super(new PersistentStorageImp(context, dbName, dbVersion, password));
	}
}
