/*
 * Static helpers for turning on app components, starting a service by class name, and checking
 * whether one of this package's services is running. Each helper resolves names against the
 * calling context's own package, so the name must be a class name inside this app.
 */
package com.evrotia.commerce.daemon;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class DaemonUtils {

    public static void enableComponent(Context context, String name) {
        ComponentName componentName = new ComponentName(context.getPackageName(), name);
        PackageManager pm = context.getPackageManager();

        // Enables the named component and then the whole application; DONT_KILL_APP asks the
        // system not to kill the app because of these state changes.
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setApplicationEnabledSetting(context.getPackageName(),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void startServiceByName(Context context, String name) {
        // A null context or null name makes this a no-op rather than an error.
        if (context != null && name != null) {
            Intent service = new Intent();
            service.setComponent(new ComponentName(context.getPackageName(), name));
            context.startService(service);
        }
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        // A null name counts as running, so a caller that starts services only when this returns
        // false will do nothing.
        if (serviceName == null) {
            return true;
        }
        try {
            String pkgName = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for the whole list. A match needs both this package and an
            // exact class name, so a short name never matches a fully qualified one.
            List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo info : serviceInfos) {
                ComponentName serviceProcess = info.service;
                if (null != serviceProcess) {
                    if (pkgName.equals(serviceProcess.getPackageName())) {
                        if (serviceName.equals(serviceProcess.getClassName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while querying also reports the service as running.
            return true;
        }
        return false;
    }
}
