package com.jb.utils.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One table row. The row id lives in the "_sid" column; 0 means the row is not stored yet.
 */
public abstract class DbEntity {

	private long id;

	/**
	 * Builds the CREATE TABLE statement: the "_sid" key first, then each column as text.
	 */
	public static String createTableSql(String table, String... columns) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(table)
				.append(" (_sid INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : columns) {
			sql.append(", ").append(column).append(" text");
		}
		sql.append(")");
		return sql.toString();
	}

	public abstract String getTableName();

	/**
	 * Subclasses call this first, then read their own columns.
	 */
	public void readFromCursor(Cursor cursor) {
		id = readLong(cursor, "_sid");
	}

	/**
	 * Subclasses call this first, then put their own columns. The id goes in only once the row
	 * has one, so a new row gets its id from the database.
	 */
	public void writeToValues(ContentValues values) {
		if (id > 0) {
			values.put("_sid", id);
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	protected String readString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	protected int readInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	protected long readLong(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	protected short readShort(Cursor cursor, String column) {
		return cursor.getShort(cursor.getColumnIndexOrThrow(column));
	}

	protected byte[] readBlob(Cursor cursor, String column) {
		return cursor.getBlob(cursor.getColumnIndexOrThrow(column));
	}
}
