package com.evrotia.commerce.daemon.strategy;

import android.content.Context;

import com.evrotia.commerce.daemon.NativeDaemonBase;
import com.evrotia.commerce.daemon.nativ.NativeDaemon;

import java.io.File;

/**
 * The Java side of the native watcher: this process holds a lock file named after its own
 * service, and the native part reports when the process holding the peer's lock file dies.
 */
public class NativeDaemonWatcher extends NativeDaemonBase {

    public NativeDaemonWatcher(Context context) {
        super(context);
    }

    public void doDaemon(String selfServiceName, String peerServiceName) {
        File dir = mContext.getDir("daemon", Context.MODE_PRIVATE);
        NativeDaemon.doDaemon(new File(dir, selfServiceName + ".lock").getPath(),
                new File(dir, peerServiceName + ".lock").getPath(), new Runnable() {
                    @Override
                    public void run() {
                        onDaemonDead();
                    }
                });
    }
}
