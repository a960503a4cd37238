/*
 * Reacts to screen-off broadcasts, registered by LauncherApplication, by locking the app at once
 * when the screen-off PIN setting is on.
 */
package com.jb.safebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jb.safebox.settings.AppSettings;
import com.jb.safebox.settings.AutoLockScheduler;

class ScreenOffReceiver extends BroadcastReceiver {

	final LauncherApplication application;

	ScreenOffReceiver(final LauncherApplication application) {
		super();
		this.application = application;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Otherwise nothing happens; when on, a pending timed lock gives way to an immediate
		// active lock.
		if (AppSettings.getInstance().isPinLockScreenOff()) {
			AutoLockScheduler.cancel();
			AutoLockScheduler.setActive(true);
		}
	}

}
