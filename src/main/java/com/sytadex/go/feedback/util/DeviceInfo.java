/*
 * Gathers app, device and locale facts into one JSON object.
 */
package com.sytadex.go.feedback.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the app and the device, stored with a crash report.
 */
public final class DeviceInfo
{
	public static JSONObject getDeviceData(Context context, String appId, String channel)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("appId", appId);
			json.put("channel", channel);
			json.put("packageName", context.getPackageName());
			// Version lookup has its own try, so a failure there drops only versionCode and
			// versionName while the other fields are still collected.
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				json.put("versionCode", info.versionCode);
				json.put("versionName", info.versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			json.put("androidId", Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
			json.put("brand", Build.BRAND);
			json.put("model", Build.MODEL);
			json.put("sdk", Build.VERSION.SDK_INT);
			json.put("release", Build.VERSION.RELEASE);
			json.put("fingerprint", Build.FINGERPRINT);
			json.put("language", Locale.getDefault().getLanguage());
			json.put("country", Locale.getDefault().getCountry());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
