package com.evrotia.commerce.tokencoin.integralwall;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.commerce.tokencoin.database.AppRecordTable;
import com.jb.ga0.commerce.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches installed advertised apps for their first opening (activation): while a package is
 * tracked, the running processes are checked every CHECK_INTERVAL. A package seen running is
 * activated; a package whose time runs out, or that got a record meanwhile (activated or removed
 * elsewhere), is not. Listeners are called on the main thread, once per tracking.
 */
public class AdStateNotifier {

	public interface AdStateListener {

		void onActivated(String pkgName, Object data);

		void onNotActivated(String pkgName, Object data);
	}

	static final long CHECK_INTERVAL = 10 * 1000L;

	private static class Tracker {
		final AdStateListener listener;
		final Object data;
		final long deadline;

		Tracker(AdStateListener listener, Object data, long deadline) {
			this.listener = listener;
			this.data = data;
			this.deadline = deadline;
		}
	}

	private final Context context;

	private final AppRecordTable records;

	private final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean checking;

	private final Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			check();
		}
	};

	public AdStateNotifier(Context context, AppRecordTable records) {
		this.context = context.getApplicationContext();
		this.records = records;
	}

	/**
	 * Replaces an earlier tracking of the package.
	 * 
	 * @param duration
	 *            how long an opening still counts, in ms
	 */
	public void startTrack(String pkgName, long duration, AdStateListener listener, Object data) {
		if (pkgName == null || listener == null) {
			return;
		}
		synchronized (trackers) {
			trackers.put(pkgName, new Tracker(listener, data, System.currentTimeMillis() + duration));
			if (!checking) {
				checking = true;
				handler.postDelayed(checkRunnable, CHECK_INTERVAL);
			}
		}
		LogUtils.d(AppAdsDataManager.TAG, "AdStateNotifier::startTrack-->" + pkgName + ", duration:" + duration);
	}

	/**
	 * Ends the package's tracking without a call, if the listener started it.
	 */
	public void stopTrack(String pkgName, AdStateListener listener) {
		synchronized (trackers) {
			Tracker tracker = trackers.get(pkgName);
			if (tracker != null && tracker.listener == listener) {
				trackers.remove(pkgName);
			}
		}
	}

	private void check() {
		List<Map.Entry<String, Tracker>> entries;
		synchronized (trackers) {
			entries = new ArrayList<Map.Entry<String, Tracker>>(trackers.entrySet());
		}
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Tracker> entry : entries) {
			String pkgName = entry.getKey();
			Tracker tracker = entry.getValue();
			boolean activated = isRunning(pkgName) && records.get(pkgName) == null;
			if (!activated && now < tracker.deadline && records.get(pkgName) == null) {
				continue;
			}
			synchronized (trackers) {
				if (trackers.get(pkgName) != tracker) {
					continue;
				}
				trackers.remove(pkgName);
			}
			if (activated) {
				tracker.listener.onActivated(pkgName, tracker.data);
			} else {
				tracker.listener.onNotActivated(pkgName, tracker.data);
			}
		}
		synchronized (trackers) {
			if (trackers.isEmpty()) {
				checking = false;
			} else {
				handler.postDelayed(checkRunnable, CHECK_INTERVAL);
			}
		}
	}

	/**
	 * True when a process of the package runs. Newer systems list only this app's own
	 * processes, so there only an opening through the wall activates an app.
	 */
	private boolean isRunning(String pkgName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (pkgName.equals(info.processName) || (info.processName != null && info.processName.startsWith(pkgName + ":"))
					|| (info.pkgList != null && Arrays.asList(info.pkgList).contains(pkgName))) {
				return true;
			}
		}
		return false;
	}
}
