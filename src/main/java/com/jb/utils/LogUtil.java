/*
 * Debug logging wrappers that all route through one method, which logs only when the app is
 * debuggable, under fixed or given tags.
 */
package com.jb.utils;

import android.util.Log;

public class LogUtil {

	public static void logDebug(final Object msg) {
		logWithTagAndThrowable("LogUtil", msg+"", null);
	} 

	public static void logWithTag(final String TAG, final Object msg) {
		logWithTagAndThrowable(TAG, msg, null);
	}

	public static void logWithTagAndThrowable(final String TAG, final Object msg, final Throwable t) {
		if (AppUtils.isDebuggable()) {
			// Concatenating with "" turns a null msg into the text null instead of passing null
			// on.
			Log.d(TAG, "" + msg, t);
		}
	}

	public static void logAlpha(final Object msg) {
		logWithTagAndThrowable("ALPHA", "" + msg, null);
	}
	
	public static void logBravo(final String msg){
		logWithTagAndThrowable("BRAVO", msg, null);
	}

	public static void logCharlie(final String msg){
		logWithTagAndThrowable("CHARLIE", msg, null);
	}
}
