/*
 * Migrates an existing database one version at a time, with each step adding through
 * DbUtils.addColumn the columns that its version lacked.
 */
package com.jb.safebox.db;

import android.database.sqlite.SQLiteDatabase;

import com.jb.utils.db.DbUtils;

/**
 * Adds the columns introduced by each database version.
 */
public class DatabaseUpgrader {

	/**
	 * Applies the upgrade step of oldVersion, then recurses one version up
	 * until newVersion is reached.
	 */
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion) {
			return;
		}
		// Example: an upgrade from 3 to 6 adds renamed, then the two ticket token columns, then
		// ticket_token_timeout, and the call with 6 returns. A version without a case, such as 0,
		// adds nothing and moves on to the next version.
		switch (oldVersion) {
		case 1:
			addUrlAccountColumns(db);
			break;
		case 2:
			addFolderTypeColumn(db);
			break;
		case 3:
			addFolderRenamedColumn(db);
			break;
		case 4:
			addTicketColumns(db);
			break;
		case 5:
			addTicketTimeoutColumn(db);
			break;
		default:
			break;
		}
		upgrade(db, oldVersion + 1, newVersion);
	}

	/**
	 * The step from version 1 touches three tables: url_account, image_folder and images.
	 */
	private void addUrlAccountColumns(SQLiteDatabase db) {
		DbUtils.addColumn(db, "url_account", "url_account_update_time",
				"INTEGER", "0");
		DbUtils.addColumn(db, "url_account", "url_account_update_state",
				"INTEGER", "0");
		DbUtils.addColumn(db, "url_account", "url_account_key", "text", "-1");

		DbUtils.addColumn(db, "image_folder", "uuid", "text",
				"");
		DbUtils.addColumn(db, "image_folder", "cloud",
				"text", "");
		DbUtils.addColumn(db, "images", "uuid", "text", "");
		DbUtils.addColumn(db, "images", "encrypt_cloud_path",
				"text", "");
	}

	private void addFolderTypeColumn(SQLiteDatabase db) {
		DbUtils.addColumn(db, "image_folder", "type", "text",
				"0");
	}
	private void addFolderRenamedColumn(SQLiteDatabase db) {
		DbUtils.addColumn(db, "image_folder", "renamed", "text",
				"1");
	}
	private void addTicketColumns(SQLiteDatabase db) {
		DbUtils.addColumn(db, "account", "ticket_token", "text",
				"");
		DbUtils.addColumn(db, "account", "ticket_refresh_token", "text",
				"");
	}

	private void addTicketTimeoutColumn(SQLiteDatabase db) {
		DbUtils.addColumn(db, "account", "ticket_token_timeout", "text",
				"");
	}
}
