package com.evrotia.commerce.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the end of booting (android.intent.action.BOOT_COMPLETED); ProcessDaemonManager enables it.
 * Receiving it starts the app's process, and so the daemon; it also starts the persistent service.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DaemonUtils.startServiceByName(context, DaemonClient.getInstance().getServiceName());
    }
}
