/*
 * Schedules callbacks keyed by broadcast action strings, using the system alarm service. schedule
 * registers one shared receiver for the action and records a task. Only the first call to start
 * arms alarms for the tasks recorded so far; tasks scheduled after that are armed at once. When an
 * alarm broadcast arrives, the receiver runs and clears the task under the same lock that guards
 * both action-keyed maps.
 */
package com.jb.safebox.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;

public final class AlarmScheduler {

    /**
     * Guards tasks and pendingIntents; the receiver takes this same lock while it handles a
     * broadcast.
     */
    Object lock;
    private static AlarmScheduler instance; 
    private Context context;
    private boolean started;
    private AlarmManager alarmManager;
    final HashMap pendingIntents = new HashMap(2);

    final HashMap tasks = new HashMap(2);

    private AlarmReceiver receiver;

    public AlarmScheduler(Context context) {
        this.context = context;
        started = false;
        lock = new Object();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        receiver = new AlarmReceiver(this);
    }

    /**
     * Creates the shared instance on the first call with that caller's context; contexts passed on
     * later calls are ignored.
     */
    public static synchronized AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Returns with started already set, so any task scheduled later is armed immediately by
        // schedule.
        if (tasks.isEmpty()) {
            return;
        }
        synchronized (lock) {
            Iterator iterator = tasks.keySet().iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                String s = (String) iterator.next();
                AlarmTask task = (AlarmTask) tasks.get(s);
                setAlarm(task.action, task.delay, task.callback);
                
            } while (true);
        }
    }

    public void schedule(String action, long delay, Runnable callback) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);

        // The alarms are the app's own broadcasts, so the receiver is not exported (the flag is
        // required from API 33 on).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        AlarmTask task = new AlarmTask(this);
        task.action = action;
        task.delay = delay;
        task.callback = callback;
        synchronized (lock) {
            // A second schedule with the same action replaces the earlier task.
            tasks.put(action, task);
        }
        if (started) {
            setAlarm(action, delay, callback);
        }
    }

    public void setAlarm(String action, long delay, Runnable callback) {
        try {
            // Delay is in milliseconds of wall-clock time; for example, 60000 fires about a minute
            // after this call.
            long triggerAtTime = System.currentTimeMillis() + delay; 

            /* 携带Action创建一个Intent */
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());

            /* 通过Intent创建一个PendingIntent */
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
           
            // RTC uses wall-clock time and does not wake a sleeping device. All alarms share
            // request code 0, so their PendingIntents are told apart by the intent's action.
            alarmManager.set(AlarmManager.RTC, triggerAtTime, pendingIntent);
            synchronized (lock) {
                pendingIntents.put(action, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
