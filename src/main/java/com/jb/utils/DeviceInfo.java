/*
 * Collects device and locale details into a JSON object and returns its Base64 text. Any exception
 * along the way is printed and yields null.
 */
package com.jb.utils;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DeviceInfo {

	public static String getEncodedDeviceInfo(Context context) {
		String encodedInfo = null;
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("aid", NetworkUtils.getAid(context));
			jObject.put("imei", NetworkUtils.getImei(context));
			jObject.put("resolution", context.getResources().getDisplayMetrics().widthPixels + "*" + context.getResources().getDisplayMetrics().heightPixels);
			jObject.put("apiLevel", Build.VERSION.SDK_INT);
			String phoneModel = Build.MODEL;
			// Models over 80 chars, and country values over 5 chars below, are replaced with fixed
			// fallbacks to keep those fields short.
			if (phoneModel.length() > 80) {
				phoneModel = "unknow";
			}
			jObject.put("phoneModel", phoneModel);
			String language = NetworkUtils.getLanguage(context);
			jObject.put("lang", language);
			String country = NetworkUtils.getCountry(context);
			if (country.length() <= 5) {
				jObject.put("local", country);
			}else{
				jObject.put("local", "us");
			}
			String systemVersion = Build.VERSION.RELEASE;
			jObject.put("systemVersion", URLEncoder.encode(systemVersion, "UTF-8"));
			boolean hasAccessMarket = AppUtils.isMarketInstalled(context);
			jObject.put("marketAvailable", hasAccessMarket == true ? 1 : 0);
			String deviceInfo = jObject.toString();
			Log.i("DELTA", "..设备信息为: " + deviceInfo);
			// Unlike CommonUtils.base64Encode, this uses DEFAULT flags, so the output can contain
			// line breaks and + or / characters.
			encodedInfo = new String(Base64.encode(deviceInfo.getBytes(CommonUtils.utf8Charset),Base64.DEFAULT), CommonUtils.utf8Charset);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedInfo;
	}
}
