package com.evrotia.commerce.daemon.strategy;

import android.content.Context;

import com.evrotia.commerce.daemon.DaemonConfigurations;
import com.evrotia.commerce.daemon.DaemonStrategy;
import com.evrotia.commerce.daemon.DaemonUtils;
import com.evrotia.commerce.daemon.log.DaemonLog;

/**
 * Each side starts the other's service and the native watcher watches the other's process; when
 * it dies, stop is called and the other's service is started again.
 */
public class DefaultStrategy extends DaemonStrategy.BaseStrategy {

    protected Context context;
    protected DaemonConfigurations configurations;
    /**
     * The other side: the daemon side for the persistent process, and the other way round.
     */
    protected DaemonConfigurations.DaemonConfiguration peer;

    public DefaultStrategy(DaemonStrategy wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void startPersistent(Context context, DaemonConfigurations configurations) {
        start(context, configurations, configurations.persistentConfig, configurations.daemonConfig);
        if (configurations.listener != null) {
            configurations.listener.onPersistentStart(context);
        }
        if (wrapped != null) {
            wrapped.startPersistent(context, configurations);
        }
    }

    @Override
    public void startDaemon(Context context, DaemonConfigurations configurations) {
        start(context, configurations, configurations.daemonConfig, configurations.persistentConfig);
        if (configurations.listener != null) {
            configurations.listener.onDaemonStart(context);
        }
        if (wrapped != null) {
            wrapped.startDaemon(context, configurations);
        }
    }

    /**
     * Any other process of the app has nothing to keep alive.
     */
    @Override
    public boolean startDefault(Context context) {
        return wrapped != null && wrapped.startDefault(context);
    }

    /**
     * The other side died: start it again.
     */
    @Override
    public void stop() {
        DaemonLog.log("Daemon", getClass().getSimpleName() + "::stop-->" + processName
                + ", peer:" + (peer != null ? peer.processName : null));
        if (configurations != null && configurations.listener != null) {
            configurations.listener.onDaemonDead();
        }
        if (peer != null) {
            wakePeer();
        }
        if (wrapped != null) {
            wrapped.stop();
        }
    }

    protected void start(Context context, DaemonConfigurations configurations,
            DaemonConfigurations.DaemonConfiguration self, DaemonConfigurations.DaemonConfiguration peer) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configurations = configurations;
        this.peer = peer;
        wakePeer();
        watch(self);
    }

    protected void wakePeer() {
        DaemonUtils.startServiceByName(context, peer.serviceName);
    }

    protected void watch(DaemonConfigurations.DaemonConfiguration self) {
        new NativeDaemonWatcher(context).doDaemon(self.serviceName, peer.serviceName);
    }
}
