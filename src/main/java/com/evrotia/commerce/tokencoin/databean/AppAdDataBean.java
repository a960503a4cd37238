package com.evrotia.commerce.tokencoin.databean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One advertised app of the offer wall, as the ad server sends it.
 */
public class AppAdDataBean {

	private String packageName;
	private String appName;
	private int mapId;
	private int adId;
	private int adPosId;
	private String iconUrl;
	private int coin;
	private float rating;
	private String appSize;
	private String downloadCount;

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	public int getMapId() {
		return mapId;
	}

	public int getAdId() {
		return adId;
	}

	public int getAdPosId() {
		return adPosId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * The coins that installing and opening the app earns.
	 */
	public int getCoin() {
		return coin;
	}

	/**
	 * Store rating, 0 to 5.
	 */
	public float getRating() {
		return rating;
	}

	/**
	 * Display text, such as "12.5MB".
	 */
	public String getAppSize() {
		return appSize;
	}

	/**
	 * Display text, such as "1,000,000+".
	 */
	public String getDownloadCount() {
		return downloadCount;
	}

	/**
	 * Returns null for an entry without a package name.
	 */
	public static AppAdDataBean fromJson(JSONObject json) {
		if (json == null || json.optString("package_name", "").length() == 0) {
			return null;
		}
		AppAdDataBean bean = new AppAdDataBean();
		bean.packageName = json.optString("package_name");
		bean.appName = json.optString("app_name", null);
		bean.mapId = json.optInt("map_id");
		bean.adId = json.optInt("ad_id");
		bean.adPosId = json.optInt("ad_pos_id");
		bean.iconUrl = json.optString("icon_url", null);
		bean.coin = json.optInt("coin");
		bean.rating = (float) json.optDouble("rating", 0);
		bean.appSize = json.optString("app_size", "");
		bean.downloadCount = json.optString("download_count", "");
		return bean;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("package_name", packageName);
			json.put("app_name", appName);
			json.put("map_id", mapId);
			json.put("ad_id", adId);
			json.put("ad_pos_id", adPosId);
			json.put("icon_url", iconUrl);
			json.put("coin", coin);
			json.put("rating", (double) rating);
			json.put("app_size", appSize);
			json.put("download_count", downloadCount);
		} catch (JSONException e) {
			// Only thrown for non-finite numbers, which a float read from JSON never is.
		}
		return json;
	}

	@Override
	public String toString() {
		return "AppAdDataBean[pkg:" + packageName + ", name:" + appName + ", adId:" + adId
				+ ", mapId:" + mapId + ", posId:" + adPosId + ", coin:" + coin + "]";
	}
}
