/*
 * Static helpers that launch activities and URLs, check for installed packages and read this app's
 * version. A debuggable flag is computed once when the class loads and decides whether caught
 * launch errors are printed. The URL and page openers go through the launch and package checks,
 * and failures are reported as false, 1 or an empty string rather than thrown.
 */
package com.jb.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {

	/**
	 * Set from the application's manifest flags in the static block. The class must therefore not
	 * load before BaseApplication's constructor has stored the instance, and the value never
	 * changes afterwards.
	 */
	private static boolean debuggable = false;

	static {
		//Check FLAG_DEBUGGABLE at runtime
		debuggable = (BaseApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebuggable() {
		return debuggable;
	}

	public static boolean startActivitySafely(Context context, Intent intent) {
		boolean result = false;
		if (context != null && intent != null) {
			try {
				// setFlags replaces any flags the caller already set with just NEW_TASK, which
				// lets a non-Activity context such as the application start the activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				result = true;
			} catch(Throwable t) {
				if (isDebuggable()) t.printStackTrace();
			}
		}
		return result;
	}

	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean result = false;
		if (context != null && pkgName != null) {
			try {
				// getPackageInfo throws NameNotFoundException for a missing package, so reaching
				// the next line means the package is installed; both catches leave the result
				// false.
				context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SHARED_LIBRARY_FILES);
				result = true;
			} catch(PackageManager.NameNotFoundException pnfe) {
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Check if market installed
	 */
	public static boolean isMarketInstalled(Context ctx) {
		return isPackageInstalled(ctx, "com.android.vending");
	}

	/**
	 * Open facebook page
	 */
	public static boolean openFacebookPage(Context ctx) {
		boolean result = false;
		// Once the package is present the result is true whether or not the launch below succeeds;
		// otherwise the result comes from openUrl.
		if (isPackageInstalled(ctx, "com.facebook.katana")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
			startActivitySafely(ctx, intent);
			result = true;
		} else {
			result = openUrl(ctx, "http://www.facebook.com/profile.php?id=000000000000000");
		}
		return result;
	}

	public static boolean openUrl(Context ctx, String url) {
		boolean result = false;
		if (url != null) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					// A null ctx, or no activity able to handle the URI, throws here and is
					// caught, which leaves the result false.
					ctx.startActivity(intent);
					result = true;
				} catch (Throwable t) {

				}
			}
		}
		return result;
	}
	
	/**
	 * Get app version code
	 * @return the version code, or 1 if it can't be read
	 */
	public static int getVersionCode(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		int versionCode = 1;
		try {
	    	PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);   
	    	versionCode = packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
		return versionCode;
	}
	
	/**
	 * Get app version name such 1.0.2
	 */
	public static String getVersionName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		String versionName = "";
		try {
	    	PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);   
	    	versionName = packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
		return versionName;
	}
}
