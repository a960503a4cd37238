/*
 * Runs owner.syncFolders on the given list, then posts a NotifyRunnable through
 * LauncherApplication so that ImageTaskQueue.updateFolderStates runs after the sync.
 */
package com.jb.safebox.main.imagemanager;

import com.jb.safebox.LauncherApplication;

import java.util.List;

class ApplyListRunnable implements Runnable
{
    final CloudImageManager owner;
    final List items;

    ApplyListRunnable(CloudImageManager owner, List items)
    {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run()
    {
        owner.syncFolders(items);
        LauncherApplication.post(new NotifyRunnable(this));
    }
}
