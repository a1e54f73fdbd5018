package com.welvodex.android.cdac.managedobjectstorage;

/**
 * A compiled statement of the persistent storage. Bind indexes are 1-based, as in SQLite.
 */
public interface Statement {

	void execute();

	void close();

	void bindNull(int index);

	void bindLong(int index, long value);

	void bindDouble(int index, double value);

	void bindString(int index, String value);

	void clearBindings();
}
