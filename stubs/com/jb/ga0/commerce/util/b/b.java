// Stands in for the vendor util library's device facts (com.jb.ga0.commerce.util.b.b, a
// one-letter name in the vendor build); only the member that com.jb.utils does not cover: the
// IMSI (h).
package com.jb.ga0.commerce.util.b;

import android.content.Context;
import android.telephony.TelephonyManager;

public class b {

	/**
	 * The subscriber id (IMSI) of the SIM, or "" when there is none or the app may not read it.
	 */
	public static String h(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm != null ? tm.getSubscriberId() : null;
			return imsi != null ? imsi : "";
		} catch (SecurityException e) {
			return "";
		}
	}
}
