/*
 * Opens one SQLite file for the offer wall's three tables. getInstance gives each caller in a
 * process the same helper, and onCreate makes all three tables when the file is first created.
 */
package com.evrotia.commerce.tokencoin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.commerce.tokencoin.util.PendingActionTable;
import com.jb.utils.db.BaseDatabaseHelper;

/**
 * The offer wall's database: ad states, app records and pending actions.
 */
public class TokenCoinDatabaseHelper extends BaseDatabaseHelper {

	private static final String DB_NAME = "tokencoin.db";

	/**
	 * Raising this number runs onUpgrade, which changes nothing, so an existing database keeps its
	 * old tables.
	 */
	private static final int DB_VERSION = 1;

	private static TokenCoinDatabaseHelper instance;

	private TokenCoinDatabaseHelper(Context context) {
		super(context, DB_NAME, DB_VERSION);
	}

	public static synchronized TokenCoinDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context keeps this long-lived helper from holding on to whatever
			// context the first caller passed in.
			instance = new TokenCoinDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AppAdsStateTable.CREATE_SQL);
		db.execSQL(AppRecordTable.CREATE_SQL);
		db.execSQL(PendingActionTable.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
