/*
 * Starts a DaemonClient process watchdog for the app and keeps boot-time start enabled.
 * startDaemon turns on debug mode for debuggable builds, initializes the client with the
 * configuration from buildDaemonConfig, starts it with the given context, and then enables the
 * library's BootCompleteReceiver component. The configuration pairs two processes, the main
 * package process and a ':daemon.assist' process, each named with a service class and a receiver
 * class from this package.
 */
package com.jb.safebox.processdaemon;

import android.content.Context;

import com.jb.safebox.LauncherApplication;
import com.jb.utils.AppUtils;
import com.evrotia.commerce.daemon.BootCompleteReceiver;
import com.evrotia.commerce.daemon.DaemonClient;
import com.evrotia.commerce.daemon.DaemonConfigurations;
import com.evrotia.commerce.daemon.DaemonUtils;

public class ProcessDaemonManager {

    /**
     * 启动Daemon守护
     */
    public static void startDaemon(Context context) {
        // Debug mode is set before init and start, so it applies from the first run; init must
        // come before start because start uses that configuration.
        if (AppUtils.isDebuggable()) {
            DaemonClient.getInstance().enableDebug();
        }
        DaemonClient.getInstance().init(buildDaemonConfig());
        DaemonClient.getInstance().start(context);

        // 激活开机广播
        DaemonUtils.enableComponent(context, BootCompleteReceiver.class.getName());
    }

    private static DaemonConfigurations buildDaemonConfig() {
        // The package name comes from the application singleton rather than the context parameter,
        // so LauncherApplication must already exist when this runs.
        String packName = LauncherApplication.getInstance().getPackageName();
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                packName,
                ProcessDaemonService.class.getCanonicalName(), ProcessDaemonReceiver.class.getCanonicalName());

        // The suffix ':daemon.assist' names a second process of the same package, e.g. "pkg" and
        // "pkg:daemon.assist".
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                packName + ":daemon.assist",
                ProcessDaemonAssistService.class.getCanonicalName(), ProcessDaemonAssistReceiver.class.getCanonicalName());

        return new DaemonConfigurations(configuration1, configuration2);
    }
}
