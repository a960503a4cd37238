package com.evrotia.commerce.tokencoin.util;

import android.content.Context;

import com.jb.ga0.commerce.util.CustomAlarm;

/**
 * The offer wall's one-shot alarms (pending actions after an install), by id.
 */
public class AlarmHelper {

	private static AlarmHelper instance;

	private final CustomAlarm alarm;

	private AlarmHelper(Context context) {
		alarm = new CustomAlarm(context, "tokencoin");
	}

	public static synchronized AlarmHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Replaces an alarm of the same id; the listener runs once, delay ms from now.
	 */
	public void setAlarm(int alarmId, long delay, boolean wakeup, CustomAlarm.OnAlarmListener listener) {
		alarm.alarmOnce(alarmId, delay, wakeup, listener);
	}

	public void cancelAlarm(int alarmId) {
		alarm.cancelAlarm(alarmId);
	}
}
