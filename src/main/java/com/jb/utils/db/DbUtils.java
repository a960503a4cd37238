package com.jb.utils.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Schema helpers for database upgrades.
 */
public class DbUtils {

	/**
	 * Adds a column to an existing table; rows already there take defaultValue. SQLite takes no
	 * parameters in a DEFAULT clause, so the value goes in as a quoted literal.
	 */
	public static void addColumn(SQLiteDatabase db, String table, String column, String type,
			String defaultValue) {
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + " DEFAULT "
				+ DatabaseUtils.sqlEscapeString(defaultValue));
	}
}
