package com.jb.safebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jb.safebox.ads.AdManager;
import com.jb.safebox.alarm.AlarmScheduler;
import com.jb.safebox.amazon.network.TransferCommands;
import com.jb.safebox.bitmask.BitMask;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.db.DataEventListener;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.processdaemon.ProcessDaemonManager;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.AppUtils;
import com.jb.utils.BaseApplication;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.RangeChangeListener;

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

		// A change of connection holds or resumes the cloud uploads (sync over Wi-Fi only).
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				TransferCommands.syncIfEligible(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// In every process of the app: the daemon picks each process's side by its name.
		ProcessDaemonManager.startDaemon(this);

		AdManager.init(this);

		keepVersionRange();
	}

	/**
	 * Keeps the version code first installed and the one running now in the settings, and tells
	 * the version-change steps of a bound that moved, with the new range.
	 */
	private void keepVersionRange() {
		PreferenceHelper settings = PreferenceHelper.getInstance("default_preference_file");
		int start = settings.getInt("version_range_start", 0);
		int end = settings.getInt("version_range_end", 0);
		int current = AppUtils.getVersionCode(this);
		int newStart = start == 0 ? current : start;
		settings.putInt("version_range_start", newStart);
		settings.putInt("version_range_end", current);
		RangeChangeListener steps = new SettingChangeListener(this);
		if (newStart != start) {
			steps.onStartChanged(newStart, current);
		}
		if (current != end) {
			steps.onEndChanged(newStart, current);
		}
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
