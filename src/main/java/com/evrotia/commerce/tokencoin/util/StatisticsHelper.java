package com.evrotia.commerce.tokencoin.util;

import android.content.Context;

import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;

import java.util.HashMap;

/**
 * Reports the steps of an advertised app to the statistics server.
 */
public class StatisticsHelper {

	/**
	 * The app was installed after a click on its ad.
	 */
	public static void uploadInstall(Context context, AppAdDataBean adInfo) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ad_id", adInfo.getAdId());
		params.put("map_id", adInfo.getMapId());
		params.put("adv_pos_id", adInfo.getAdPosId());
		params.put("package_name", adInfo.getPackageName());
		StatisticsUtils.upload(context, "install", params);
	}

	/**
	 * The installed app was opened (activated).
	 */
	public static void uploadActivate(Context context, String adId, String mapId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ad_id", adId);
		params.put("map_id", mapId);
		StatisticsUtils.upload(context, "activate", params);
	}
}
