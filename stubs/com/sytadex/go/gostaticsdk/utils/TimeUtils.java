// Stands in for the vendor statistics SDK's time helper
// (com.sytadex.go.gostaticsdk.utils.TimeUtils): the current time as text.
package com.sytadex.go.gostaticsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
