/*
 * Holds one scheduled job: its broadcast action, delay in milliseconds, callback and repeat count.
 */
package com.jb.safebox.alarm;

class AlarmTask {

    final AlarmScheduler owner;
    public String action;
    public Runnable callback;
    public long delay;

    public int repeatCount;

    AlarmTask(AlarmScheduler alarmscheduler) {
        owner = alarmscheduler;
        repeatCount = 0;
    }
}
