// Stands in for the Mobvista ad SDK's logger (com.mobvista.msdk.base.utils.LogUtil).
package com.mobvista.msdk.base.utils;

import android.util.Log;

public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
