/*
 * Callback for picking an image folder; subclasses handle the pick and may override canSelect,
 * which accepts every folder by default.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.main.imagemanager.model.ImageFolderRecord;

public abstract class FolderSelectCallback {
    public abstract void onSelected(ImageFolderRecord folder);

    public boolean canSelect(ImageFolderRecord item) {
        return true;
    }
}
