/*
 * Opens the app's SQLite database at schema version 6, builds all tables and the default folders
 * when the database is first created, and passes version upgrades to DatabaseUpgrader.
 */
package com.jb.safebox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jb.utils.db.BaseDatabaseHelper;

public class SafeBoxDbHelper extends BaseDatabaseHelper {
	private boolean created = false;

	public SafeBoxDbHelper(Context context) {
		super(context, "go_safe_box", 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.created = true;
		DatabaseCreator.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DatabaseUpgrader upgrader = new DatabaseUpgrader();
		upgrader.upgrade(db, oldVersion, newVersion);
	}
}
