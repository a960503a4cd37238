// Stands in for the vendor util library's logger (com.jb.ga0.commerce.util.LogUtils): tagged
// logcat output at several levels, written only while the switch is on.
package com.jb.ga0.commerce.util;

import android.util.Log;

public class LogUtils {

	/**
	 * The logging switch; off by default, so nothing is written.
	 */
	public static boolean sIsLog = false;

	public static void v(String tag, String msg) {
		if (sIsLog) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (sIsLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (sIsLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (sIsLog) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void log(String tag, String msg) {
		log(tag, msg, null);
	}

	/**
	 * Logs the message with the throwable's stack trace, if any.
	 */
	public static void log(String tag, String msg, Throwable t) {
		if (sIsLog) {
			Log.w(tag, String.valueOf(msg), t);
		}
	}
}
