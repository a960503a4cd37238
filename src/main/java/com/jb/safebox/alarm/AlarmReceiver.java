/*
 * Handles each alarm broadcast for a scheduler. Under the scheduler's lock, it drops the fired
 * action's pending intent and starts the matching task's callback on a new thread named after the
 * action. It then removes or re-arms the task according to its repeat count.
 */
package com.jb.safebox.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AlarmReceiver extends BroadcastReceiver {
    final AlarmScheduler scheduler;

    AlarmReceiver(AlarmScheduler scheduler) {
        super();
        this.scheduler = scheduler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        try {
            synchronized (scheduler.lock) {
                scheduler.pendingIntents.remove(action);
                AlarmTask task = (AlarmTask) scheduler.tasks.get(action);
                if (task != null) {
                    Thread thread = new Thread(task.callback);
                    thread.setName(action);
                    thread.start();

                    scheduler.tasks.remove(action);
                    // Any nonzero count re-arms the same action, delay and callback through
                    // schedule, which stores a fresh task in place of the removed one.
                    if (task.repeatCount != 0) {
                        scheduler.schedule(task.action, task.delay, task.callback);
                    }
                    if (task.repeatCount > 0) {
                        task.repeatCount--;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
