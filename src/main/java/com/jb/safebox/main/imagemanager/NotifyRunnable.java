/*
 * Posted after a folder sync so that ImageTaskQueue refreshes the folder states.
 */
package com.jb.safebox.main.imagemanager;

class NotifyRunnable implements Runnable
{
    final ApplyListRunnable task;

    NotifyRunnable(ApplyListRunnable task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        ImageTaskQueue.updateFolderStates();
    }
}
