package com.jb.safebox.settings;

import com.jb.safebox.LauncherApplication;

public class AutoLockScheduler {

	// set to active when it is set false, and schedule to set it true if in setting
	private static boolean				active		= true;
	private static Runnable				lockTask	= new ActivateTask();
	private static Runnable				clipboardTask	= new ClipboardClearTask();
	
	public static void setActive(boolean active){
		AutoLockScheduler.active = active;
	}
	public static boolean isActive(){
		return AutoLockScheduler.active;
	}

	public static void schedule() {
		// Clears earlier posts so that only one lock and one clear are pending at a time.
		cancel();
		
		if (!isActive()) {
			// At least 200 ms; with the 0 default the lock task still runs after 200 ms.
			long timeout = Math.max(SettingsPreferences.getInstance().getPinTimeout(), 200);
			LauncherApplication.postDelayed(lockTask, timeout);
		}
		// Posted whatever the active state; a -1 timeout means "never", so nothing is posted.
		long clipTimeout = SettingsPreferences.getInstance().getClipTimeout();
		if (clipTimeout >= 0) {
			LauncherApplication.postDelayed(clipboardTask, clipTimeout);
		}
	}

	public static void cancel() {
		LauncherApplication.removeCallbacks(lockTask);
		LauncherApplication.removeCallbacks(clipboardTask);
	}
}
