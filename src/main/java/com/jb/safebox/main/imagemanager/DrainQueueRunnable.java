/*
 * Runs one queued image task per pass on the service's handler thread, then re-posts itself until
 * ImageTaskQueue has nothing left.
 */
package com.jb.safebox.main.imagemanager;

final class DrainQueueRunnable implements Runnable
{
    @Override
    public void run()
    {
        Runnable task = ImageTaskQueue.takeNextTask();
        if(task != null)
        {
            ImageEncryptService.handler.post(task);
            ImageEncryptService.handler.post(ImageEncryptService.drainTask);
        }
    }
}
