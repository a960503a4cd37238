/*
 * Broadcast receiver named for the ':daemon.assist' process in ProcessDaemonManager's daemon
 * configuration; onReceive ignores every broadcast.
 */
package com.jb.safebox.processdaemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <br>类描述:保活辅助服务广播接收器
 */
public class ProcessDaemonAssistReceiver
        extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
