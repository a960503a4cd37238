package com.evrotia.commerce.tokencoin.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.jb.utils.db.DbEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the user is with one advertised app: status 0 clicked, 1 installed, 2 activated (opened,
 * coins earned). A state counts only for VALID_DURATION after its last status change.
 */
public class AppAdStateInfo extends DbEntity {

	/**
	 * Two days.
	 */
	public static final long VALID_DURATION = 2 * 24 * 60 * 60 * 1000L;

	/**
	 * The pending action runs this long after the install.
	 */
	public static final long PENDING_DELAY = 5 * 1000L;

	public String packageName;
	public String appName;
	public int mapId;
	public int adId;
	public int status;
	/**
	 * How often the pending action has run; it runs only while this is 0.
	 */
	public int pendingCount;
	/**
	 * Time of the last status change (click, install, activation), in ms.
	 */
	public long updateTime;
	/**
	 * The ad itself; null when the stored copy could not be read.
	 */
	public AppAdDataBean adInfo;

	public boolean isValid() {
		return System.currentTimeMillis() - updateTime < VALID_DURATION;
	}

	/**
	 * The id of this state's pending-action alarm.
	 */
	public int getAlarmId() {
		return ("tokencoin_pending:" + packageName).hashCode();
	}

	/**
	 * Time left until the pending action is due; zero or less when it is due now.
	 */
	public long getRemainingDelay() {
		return PENDING_DELAY - (System.currentTimeMillis() - updateTime);
	}

	/**
	 * How much longer an opening of the app still counts as its activation.
	 */
	public long getActivateDuration() {
		return VALID_DURATION - (System.currentTimeMillis() - updateTime);
	}

	/**
	 * Takes over the other state's values; the package stays, and an unknown ad keeps this one's.
	 */
	public void update(AppAdStateInfo other) {
		if (other == null) {
			return;
		}
		appName = other.appName;
		mapId = other.mapId;
		adId = other.adId;
		status = other.status;
		pendingCount = other.pendingCount;
		updateTime = other.updateTime;
		if (other.adInfo != null) {
			adInfo = other.adInfo;
		}
	}

	@Override
	public String getTableName() {
		return AppAdsStateTable.TABLE;
	}

	@Override
	public void readFromCursor(Cursor cursor) {
		super.readFromCursor(cursor);
		packageName = readString(cursor, AppAdsStateTable.PACKAGE_NAME);
		appName = readString(cursor, AppAdsStateTable.APP_NAME);
		mapId = readInt(cursor, AppAdsStateTable.MAP_ID);
		adId = readInt(cursor, AppAdsStateTable.AD_ID);
		status = readInt(cursor, AppAdsStateTable.STATUS);
		pendingCount = readInt(cursor, AppAdsStateTable.PENDING_COUNT);
		updateTime = readLong(cursor, AppAdsStateTable.UPDATE_TIME);
		String json = readString(cursor, AppAdsStateTable.AD_INFO);
		adInfo = null;
		if (json != null) {
			try {
				adInfo = AppAdDataBean.fromJson(new JSONObject(json));
			} catch (JSONException e) {
				adInfo = null;
			}
		}
	}

	@Override
	public void writeToValues(ContentValues values) {
		super.writeToValues(values);
		values.put(AppAdsStateTable.PACKAGE_NAME, packageName);
		values.put(AppAdsStateTable.APP_NAME, appName);
		values.put(AppAdsStateTable.MAP_ID, mapId);
		values.put(AppAdsStateTable.AD_ID, adId);
		values.put(AppAdsStateTable.STATUS, status);
		values.put(AppAdsStateTable.PENDING_COUNT, pendingCount);
		values.put(AppAdsStateTable.UPDATE_TIME, updateTime);
		values.put(AppAdsStateTable.AD_INFO, adInfo != null ? adInfo.toJson().toString() : null);
	}

	@Override
	public String toString() {
		return "AppAdStateInfo[pkg:" + packageName + ", status:" + status + ", pendingCount:"
				+ pendingCount + ", updateTime:" + updateTime + ", adId:" + adId + ", mapId:" + mapId + "]";
	}
}
