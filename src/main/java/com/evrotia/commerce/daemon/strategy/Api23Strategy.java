package com.evrotia.commerce.daemon.strategy;

import com.evrotia.commerce.daemon.DaemonConfigurations;
import com.evrotia.commerce.daemon.DaemonStrategy;

/**
 * Android 6.0 (API 23): as Api22Strategy; and since Doze may hold the watcher thread, an alarm
 * also starts the other side's service every interval.
 */
public class Api23Strategy extends Api22Strategy {

    public Api23Strategy(DaemonStrategy wrapped) {
        super(wrapped);
    }

    @Override
    protected void watch(DaemonConfigurations.DaemonConfiguration self) {
        super.watch(self);
        FallbackStrategy.scheduleWake(context, peer.serviceName, configurations.getInterval());
    }
}
