package com.evrotia.commerce.tokencoin.util;

import android.content.Context;

import com.jb.utils.NetworkUtils;

/**
 * The kind of network the device is on, as the tokencoin servers take it.
 */
public class NetworkTypeUtil {

	/**
	 * "wifi", "mobile" or "none".
	 */
	public static String getNetType(Context context) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return "none";
		}
		return NetworkUtils.isWifi(context) ? "wifi" : "mobile";
	}
}
