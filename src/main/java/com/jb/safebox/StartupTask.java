/*
 * start runs the empty prepare step on the calling thread, then hands a new StartupTask to
 * TaskRunner.execute; its run schedules the key refresh.
 */
package com.jb.safebox;

import com.jb.safebox.account.security.KeyExchangeBase;
import com.jb.utils.TaskRunner;

public class StartupTask implements Runnable {
    public static void start() {
        prepare();

        TaskRunner.execute(new StartupTask());
    }

    public static void prepare() {
    }

    public static void runSecurityCheck() {
        KeyExchangeBase.scheduleKeyRefresh();
    }

    @Override
    public void run() {
        runSecurityCheck();
    }
}
