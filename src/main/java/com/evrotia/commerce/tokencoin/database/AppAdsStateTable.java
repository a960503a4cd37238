package com.evrotia.commerce.tokencoin.database;

import com.jb.utils.db.BaseDatabaseHelper;

/**
 * The table of ad states (one row per package), served to all processes by TokenCoinProvider.
 */
public class AppAdsStateTable {

	public static final String TABLE = "app_ads_state";

	public static final String PACKAGE_NAME = "package_name";
	public static final String APP_NAME = "app_name";
	public static final String MAP_ID = "map_id";
	public static final String AD_ID = "ad_id";
	public static final String STATUS = "status";
	public static final String PENDING_COUNT = "pending_count";
	public static final String UPDATE_TIME = "update_time";
	public static final String AD_INFO = "ad_info";

	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " (_sid INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PACKAGE_NAME + " TEXT UNIQUE, "
			+ APP_NAME + " TEXT, "
			+ MAP_ID + " INTEGER, "
			+ AD_ID + " INTEGER, "
			+ STATUS + " INTEGER, "
			+ PENDING_COUNT + " INTEGER, "
			+ UPDATE_TIME + " INTEGER, "
			+ AD_INFO + " TEXT)";

	/**
	 * Deletes the states whose last change is older than AppAdStateInfo.VALID_DURATION, the same
	 * rule as AppAdStateInfo.isValid.
	 */
	public static void deleteInvalidStates(BaseDatabaseHelper helper) {
		long oldest = System.currentTimeMillis() - AppAdStateInfo.VALID_DURATION;
		helper.getWritableDatabase().delete(TABLE, UPDATE_TIME + "<=?",
				new String[] { String.valueOf(oldest) });
	}
}
