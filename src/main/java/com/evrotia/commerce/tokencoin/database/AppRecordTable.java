package com.evrotia.commerce.tokencoin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Packages that are done with for the offer wall (activated, or removed after being advertised),
 * each with a value; the wall no longer shows their ads.
 */
public class AppRecordTable {

	static final String TABLE = "app_record";

	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " (package_name TEXT PRIMARY KEY, value TEXT)";

	private final TokenCoinDatabaseHelper helper;

	public AppRecordTable(Context context) {
		helper = TokenCoinDatabaseHelper.getInstance(context);
	}

	/**
	 * The package's value, or null when it has no record.
	 */
	public String get(String packageName) {
		if (packageName == null) {
			return null;
		}
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "value" },
				"package_name=?", new String[] { packageName }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Replaces any earlier value of the package.
	 */
	public void put(String packageName, String value) {
		if (packageName == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		values.put("value", value);
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
