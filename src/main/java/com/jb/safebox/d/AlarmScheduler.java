/*
 * Tasks are stored per broadcast action, each with a one-shot AlarmManager alarm whose
 * PendingIntent is kept in pendingIntents. schedule records a task and registers the shared
 * receiver for its action, but sets the alarm only once start has run; start sets alarms for tasks
 * recorded before it. When an alarm fires, the receiver drops the task, runs its runnable on a new
 * thread named after the action, and schedules it again while remaining is not zero. Map changes
 * are made under lock.
 */
package com.jb.safebox.d;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Set;

/**
 * Schedules broadcast alarms through AlarmManager and runs the matching
 * task on a new thread when the alarm fires.
 */
public final class AlarmScheduler {

    private class AlarmTask {
        public String action;
        public long delay;
        // run on a new thread when alarm comes
        public Runnable runnable;
        // negative value means infinite
        public int remaining = 0;
    }
    /**
     * Handles every action registered through schedule. The lock is still held when it calls
     * schedule again; Java monitors are re-entrant, so the nested synchronized block there does
     * not block.
     */
    private class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            try {
                synchronized (lock) {
                    pendingIntents.remove(action);
                    AlarmTask task = (AlarmTask) tasks.get(action);
                    if (task != null) {
                        Thread thread = new Thread(task.runnable);
                        thread.setName(action);
                        thread.start();

                        tasks.remove(action);

                        // Non-zero remaining means repeat: schedule puts the task back with the
                        // same action, delay and runnable and registers the receiver again.
                        if (task.remaining != 0) {
                            schedule(task.action, task.delay, task.runnable);
                        }
                        if (task.remaining > 0) {
                            task.remaining--;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private Context context;
    private AlarmManager alarmManager;
    private AlarmReceiver receiver;
    /**
     * Action to the PendingIntent of its pending alarm; the entry is removed when that alarm
     * fires.
     */
    private final HashMap pendingIntents = new HashMap(2);
    /**
     * One entry per action, so a later schedule for the same action replaces the earlier task.
     */
    private final HashMap tasks = new HashMap(2);
    private Object lock;
    private boolean started;

    private static AlarmScheduler sInstance;

    public AlarmScheduler(Context con) {
        context = con;
        started = false;
        lock = new Object();
        alarmManager = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
        receiver = new AlarmReceiver();

    }

    /**
     * Lazy shared instance built from the first Context passed; later contexts are ignored, and
     * the public constructor still allows separate instances.
     */
    public synchronized static AlarmScheduler getInstance(Context app) {
        if (sInstance == null) {
            sInstance = new AlarmScheduler(app);
        }
        return sInstance;
    }

    /**
     * Sets alarms for each task recorded so far; the started flag makes later calls do nothing and
     * lets schedule set alarms directly.
     */
    public void start() {
        if (!started) {
            started = true;
            if (!tasks.isEmpty()) {
                synchronized (lock) {
                    for (String key : (Set<String>) tasks.keySet()) {
                        AlarmTask task = (AlarmTask) tasks.get(key);
                        scheduleAlarm(task.action, task.delay, task.runnable);
                    }
                }
            }
        }
    }

    /**
     * Replaces any task for the same action; the alarm is set here only after start, otherwise
     * start sets it.
     */
    public void schedule(String action, long delay, Runnable runnable) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        context.registerReceiver(receiver, intentFilter);

        AlarmTask task = new AlarmTask();
        task.action = action;
        task.delay = delay;
        task.runnable = runnable;

        synchronized (lock) {
            tasks.put(action, task);
        }

        if (started) {
            scheduleAlarm(action, delay, runnable);
        }
    }

    /**
     * Sets a one-shot RTC alarm at wall-clock now + delay, e.g. now 1,000,000 ms and delay 60,000
     * gives 1,060,000. The Intent carries only the action and request code 0 is shared, so the
     * same action yields an equal PendingIntent and AlarmManager replaces its earlier alarm.
     */
    public void scheduleAlarm(String action, long delay, Runnable runnable) {
        try {
            long now = System.currentTimeMillis();
            long triggerAt = now + delay;
            Intent intent = new Intent(action);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.set(AlarmManager.RTC, triggerAt, pi);
            synchronized (lock) {
                pendingIntents.put(action, pi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
