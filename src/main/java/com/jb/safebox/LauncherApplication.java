package com.jb.safebox;

import android.content.Intent;
import android.content.IntentFilter;

import com.jb.safebox.alarm.AlarmScheduler;
import com.jb.safebox.bits.BitMask;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.statistics.StatsTracker;
import com.jb.utils.BaseApplication;

import org.greenrobot.eventbus.EventBus;

public class LauncherApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		// Default bits are set first, before anything else in startup can read them.
		BitMask.setDefaultBit();

		EventBus.getDefault().c("event-application-create");

		startCrashReporting();

		AlarmScheduler.getInstance(this).start();

		StatsTracker.getInstance().init();

		UrlAccountHelper.refreshRemoteConfig(this);

		// The screen-off receiver is registered on the application, so it lives as long as the
		// process.
		registerScreenOffReceiver();
	}

	private void startCrashReporting() {
		// Crash reporting is set up on its own thread so application startup is not held up.
		new FeedbackThread(this, "startCrashReport").start();
	}

	private void registerScreenOffReceiver() {
		final ScreenOffReceiver receiver = new ScreenOffReceiver(LauncherApplication.this);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, intentFilter);
	}
}
