/*
 * Starting the service kicks off the drain loop. Each start command posts DrainQueueRunnable on
 * one background handler thread, which is created when the class loads and shared by all
 * instances.
 */
package com.jb.safebox.main.imagemanager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

public class ImageEncryptService extends Service
{
    static Handler handler;
    static Runnable drainTask;

    static
    {
        HandlerThread handlerThread = new HandlerThread("image-operator-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        drainTask = new DrainQueueRunnable();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        synchronized (ImageEncryptService.class)
        {
            // Removing a pending drain first keeps repeated starts from queuing several drain
            // loops on the handler.
            handler.removeCallbacks(drainTask);
            handler.post(drainTask);
            // START_STICKY asks the system to recreate the service if it is killed.
            return START_STICKY;
        }
    }
}
