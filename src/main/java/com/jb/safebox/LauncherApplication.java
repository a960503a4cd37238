package com.jb.safebox;

import android.content.Intent;
import android.content.IntentFilter;

import com.jb.safebox.alarm.AlarmScheduler;
import com.jb.safebox.bitmask.BitMask;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.db.DataEventListener;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.BaseApplication;

import org.greenrobot.eventbus.EventBus;

public class LauncherApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		// Default bits are set first, before anything else in startup can read them.
		BitMask.init();

		EventBus.getDefault().post("event-application-create");

		startCrashReporting();

		AlarmScheduler.getInstance(this).start();

		StatisticsManager.getInstance().init();

		UrlAccountHelper.scheduleRefresh(this);

		// The data stores are set up here, so every screen finds them, the PIN screens too, which
		// may come before LauncherActivity; they load once a PIN or key unlocks them.
		AppDataManager.getInstance().init(this, new DataEventListener());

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
