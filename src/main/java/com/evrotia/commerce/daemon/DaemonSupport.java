package com.evrotia.commerce.daemon;

import android.os.Build;

/**
 * Tells the devices on which the daemon cannot work.
 */
public class DaemonSupport {

    /**
     * From Android 8.0 (API 26) an app in the background may not start its services, so neither
     * side could bring the other back: the daemon does not run there.
     */
    public static boolean isNotSupportDaemon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
