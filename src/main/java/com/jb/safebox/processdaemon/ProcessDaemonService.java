package com.jb.safebox.processdaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * <br>类描述:保活服务, running in the app's main process; the assist side starts it again when the
 * main process has died.
 */
public class ProcessDaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
