/*
 * Stands in for SQLCipher's net.sqlcipher.database.SQLiteStatement, which is not served. Every call
 * is handed on to android.database.sqlite.SQLiteStatement (no encryption).
 */
package net.sqlcipher.database;

public class SQLiteStatement {

	private final android.database.sqlite.SQLiteStatement mStatement;

	SQLiteStatement(final android.database.sqlite.SQLiteStatement statement) {
		mStatement = statement;
	}

	public void execute() {
		mStatement.execute();
	}

	public void close() {
		mStatement.close();
	}

	public void bindNull(final int index) {
		mStatement.bindNull(index);
	}

	public void bindLong(final int index, final long value) {
		mStatement.bindLong(index, value);
	}

	public void bindDouble(final int index, final double value) {
		mStatement.bindDouble(index, value);
	}

	public void bindString(final int index, final String value) {
		mStatement.bindString(index, value);
	}

	public void clearBindings() {
		mStatement.clearBindings();
	}
}
