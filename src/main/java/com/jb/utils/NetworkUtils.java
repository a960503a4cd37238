package com.jb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Network state, device facts and the app's folders on external storage.
 */
public class NetworkUtils {

	/**
	 * The app's own folder on external storage; ends in "/".
	 */
	public static final String ROOT_DIR = FileUtils.externalStoragePath + "/.safebox/";

	/**
	 * Holds one empty file per image folder, uploaded to mark the folder in the cloud; ends in "/".
	 */
	public static final String FOLDER_CACHE_DIR = ROOT_DIR + "folder/";

	/**
	 * Folder that crash reports are written to (FeedbackManager's report path); ends in "/".
	 */
	public static final String CRASH_DIR = ROOT_DIR + "crash/";

	/**
	 * Delay in ms before a tapped album or the back button takes effect in the photo picker.
	 */
	public static final long DELAY_MS = 200L;

	/**
	 * True from Android 6.0 (API 23), where dangerous permissions are asked at run time.
	 */
	public static final boolean needsRuntimePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

	/**
	 * When true, the in-app browser does not show its error page for a host lookup error (-2).
	 */
	public static boolean sIgnoreHostLookupError = false;

	/**
	 * The address of a server the app talks to: the code's own address, or, when the system
	 * property "safebox.server" is set (e.g. "http://127.0.0.1:8089"), the same path on that host.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("safebox.server");
		if (server == null || url == null) {
			return url;
		}
		int host = url.indexOf("://");
		int path = url.indexOf('/', host < 0 ? 0 : host + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the connected network is Wi-Fi.
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static int getScreenWidth() {
		return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return BaseApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Height in px of the system status bar, or 0 when the system names none.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Country of the current locale in lower case, such as "us"; may be empty.
	 */
	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
	}

	/**
	 * Language of the current locale, such as "en".
	 */
	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Returns null when the app may not read the phone state.
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * The device's ANDROID_ID.
	 */
	public static String getAid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
