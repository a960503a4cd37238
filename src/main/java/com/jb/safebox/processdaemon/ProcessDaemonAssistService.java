package com.jb.safebox.processdaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * <br>类描述:保活辅助服务, running in the process ":daemon.assist"; the main side starts it again when
 * that process has died.
 */
public class ProcessDaemonAssistService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
