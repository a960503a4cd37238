/*
 * Gates the daemon's debug and info output on one static flag, so nothing reaches the system log
 * while it is false.
 */
package com.evrotia.commerce.daemon.log;

import android.util.Log;

/**
 * The daemon's log; quiet until enabled (DaemonClient.enableDebug).
 */
public class DaemonLog {

    public static boolean enabled = false;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
