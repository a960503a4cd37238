// Stands in for the vendor util library's alarm (com.jb.ga0.commerce.util.CustomAlarm): one-shot
// alarms by id through the system AlarmManager, answered in this process by a listener.
package com.jb.ga0.commerce.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

public class CustomAlarm {

	public interface OnAlarmListener {
		void onAlarm(int alarmId);
	}

	private static final String EXTRA_ALARM_ID = "alarm_id";

	private final Context context;
	private final String action;
	private final SparseArray<OnAlarmListener> listeners = new SparseArray<OnAlarmListener>();
	private BroadcastReceiver receiver;

	/**
	 * Alarms of different names never answer each other.
	 */
	public CustomAlarm(Context context, String name) {
		this.context = context.getApplicationContext();
		action = this.context.getPackageName() + ".alarm." + name;
	}

	/**
	 * Replaces any alarm with the same id. The listener runs once, on the main thread, delay ms
	 * from now; with wakeup the alarm also wakes a sleeping device.
	 */
	public synchronized void alarmOnce(int alarmId, long delay, boolean wakeup, OnAlarmListener listener) {
		registerReceiver();
		listeners.put(alarmId, listener);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
				System.currentTimeMillis() + Math.max(0, delay),
				getPendingIntent(alarmId, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public synchronized void cancelAlarm(int alarmId) {
		listeners.remove(alarmId);
		PendingIntent pi = getPendingIntent(alarmId, PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			pi.cancel();
		}
	}

	private PendingIntent getPendingIntent(int alarmId, int flags) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_ALARM_ID, alarmId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(context, alarmId, intent, flags);
	}

	private void registerReceiver() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					onAlarm(intent.getIntExtra(EXTRA_ALARM_ID, 0));
				}
			};
			IntentFilter filter = new IntentFilter(action);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
	}

	private void onAlarm(int alarmId) {
		OnAlarmListener listener;
		synchronized (this) {
			listener = listeners.get(alarmId);
			listeners.remove(alarmId);
		}
		if (listener != null) {
			listener.onAlarm(alarmId);
		}
	}
}
