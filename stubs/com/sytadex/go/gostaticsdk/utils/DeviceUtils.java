// Stands in for the vendor statistics SDK's device helper
// (com.sytadex.go.gostaticsdk.utils.DeviceUtils): the Android id and the SDK's own device id
// ("goid"), made once and kept in the app's preferences.
package com.sytadex.go.gostaticsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {

	/**
	 * The device's ANDROID_ID, or "" when there is none.
	 */
	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	/**
	 * The statistics id of this install: a random id made on first use and kept.
	 */
	public static synchronized String getGoId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("gostatistics", Context.MODE_PRIVATE);
		String goId = sp.getString("goid", null);
		if (goId == null) {
			goId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("goid", goId).commit();
		}
		return goId;
	}
}
