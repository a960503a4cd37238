// Stands in for the vendor util library's app helper (com.jb.ga0.commerce.util.AppUtils); only
// the process name has no twin in com.jb.utils.AppUtils.
package com.jb.ga0.commerce.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class AppUtils {

	/**
	 * The name of the process this code runs in, such as "com.example" or "com.example:remote";
	 * the package name when the system does not list it.
	 */
	public static String getCurrentProcessName(Context context) {
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getPackageName();
	}
}
