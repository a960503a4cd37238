package com.evrotia.commerce.daemon.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.evrotia.commerce.daemon.DaemonConfigurations;
import com.evrotia.commerce.daemon.DaemonStrategy;

/**
 * Without the native watcher: an alarm starts the other side's service every interval
 * (DaemonConfigurations.getInterval, in seconds); starting a running service does no harm.
 */
public class FallbackStrategy extends DefaultStrategy {

    public FallbackStrategy(DaemonStrategy wrapped) {
        super(wrapped);
    }

    @Override
    protected void watch(DaemonConfigurations.DaemonConfiguration self) {
        scheduleWake(context, peer.serviceName, configurations.getInterval());
    }

    /**
     * A repeating alarm, every intervalSeconds, that starts the named service of this package.
     */
    static void scheduleWake(Context context, String serviceName, int intervalSeconds) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), serviceName));
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent operation = PendingIntent.getService(context, serviceName.hashCode(), intent,
                flags | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long interval = intervalSeconds * 1000L;
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, operation);
    }
}
