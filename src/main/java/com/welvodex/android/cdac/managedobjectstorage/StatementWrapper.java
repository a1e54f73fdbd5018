/*
 * Adapts a SQLCipher compiled statement to the storage Statement interface, passing each call
 * through unchanged.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import net.sqlcipher.database.SQLiteStatement;

class StatementWrapper implements Statement {
	private final SQLiteStatement mRealStatement;

	StatementWrapper(SQLiteStatement realStatement) {
		mRealStatement = realStatement;
	}

	@Override
	public void execute() {
		mRealStatement.execute();
	}

	@Override
	public void close() {
		mRealStatement.close();
	}

	/**
	 * Parameter indexes follow SQLite binding and start at 1.
	 */
	@Override
	public void bindNull(int index) {
		mRealStatement.bindNull(index);
	}

	@Override
	public void bindLong(int index, long value) {
		mRealStatement.bindLong(index, value);
	}

	@Override
	public void bindDouble(int index, double value) {
		mRealStatement.bindDouble(index, value);
	}

	@Override
	public void bindString(int index, String value) {
		mRealStatement.bindString(index, value);
	}

	/**
	 * Clearing bindings lets one compiled statement be reused with new values; close releases it
	 * when finished.
	 */
	@Override
	public void clearBindings() {
		mRealStatement.clearBindings();
	}
}
