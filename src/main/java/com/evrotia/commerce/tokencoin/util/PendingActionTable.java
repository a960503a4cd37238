package com.evrotia.commerce.tokencoin.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.commerce.tokencoin.database.TokenCoinDatabaseHelper;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.utils.AppUtils;

/**
 * What to do with an advertised app once it is installed, one action per package, kept until it
 * has run. The one action is ACTION_OPEN: the app is opened, so that its first opening (its
 * activation) earns the ad's coins.
 */
public class PendingActionTable {

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS pending_action"
			+ " (package_name TEXT PRIMARY KEY, action TEXT, update_time INTEGER)";

	public static final String ACTION_OPEN = "open";

	private static final String TABLE = "pending_action";

	private static PendingActionTable instance;

	private final Context context;

	private final TokenCoinDatabaseHelper helper;

	private PendingActionTable(Context context) {
		this.context = context;
		helper = TokenCoinDatabaseHelper.getInstance(context);
	}

	public static synchronized PendingActionTable getInstance(Context context) {
		if (instance == null) {
			instance = new PendingActionTable(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Replaces any action already waiting for the package.
	 */
	public void put(String packageName, String action) {
		ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		values.put("action", action);
		values.put("update_time", System.currentTimeMillis());
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Runs and removes the package's waiting action; nothing happens when none waits, so an
	 * action runs at most once.
	 */
	public void execute(String packageName) {
		if (packageName == null) {
			return;
		}
		String action = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "action" }, "package_name=?",
				new String[] { packageName }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				action = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		if (action == null) {
			return;
		}
		db.delete(TABLE, "package_name=?", new String[] { packageName });
		LogUtils.d("tokencoin", "PendingActionTable::execute-->" + packageName + ":" + action);
		if (ACTION_OPEN.equals(action)) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			AppUtils.startActivitySafely(context, intent);
		}
	}
}
