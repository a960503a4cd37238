/*
 * Folder-picker listener for the fullscreen screen. It moves the image on the current page into
 * the chosen folder through ImageTaskQueue, and it hides the folder being viewed from the choices.
 */
package com.jb.safebox.main.imagemanager;

import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.safebox.main.imagemanager.view.FolderPickLayer;

import java.util.ArrayList;

class MoveToFolderListener extends FolderPickLayer.FolderPickListener
{
    final ImageFullscreenActivity activity;

    MoveToFolderListener(ImageFullscreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFolderSelected(ImageFolder folder)
    {
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        // If the page index lies past the end of the list, an empty list is queued.
        if(activity.viewPager.getCurrentItem() < activity.folder.images.size())
        {
            images.add((ImageItem) activity.folder.images.get(activity.viewPager.getCurrentItem()));
        }
        ImageTaskQueue.addImagesToFolder(images, folder);
    }

    @Override
    public boolean filter(ImageFolder folder)
    {
        // Folders are compared by reference, so only the exact folder object held by the activity
        // is hidden.
        return folder != activity.folder;
    }
}
