package com.sytadex.go.feedback.util;

import android.util.Log;

/**
 * The feedback module's debug log: when enabled, each call logs where it was called from.
 */
public final class DebugLogger
{
	private static final String TAG = "Feedback";
	
	public static boolean enabled = false;
	
	public static void trace()
	{
		if (enabled) {
			Log.v(TAG, caller());
		}
	}
	
	public static void debug()
	{
		if (enabled) {
			Log.d(TAG, caller());
		}
	}
	
	public static void info()
	{
		if (enabled) {
			Log.i(TAG, caller());
		}
	}
	
	private static String caller()
	{
		StackTraceElement[] stack = new Throwable().getStackTrace();
		return stack.length > 2 ? stack[2].toString() : "";
	}
}
