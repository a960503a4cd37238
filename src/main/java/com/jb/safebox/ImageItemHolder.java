/*
 * Pairs an ImageFolderRecord with an int position; both fields are public and can be reassigned
 * after construction.
 */
package com.jb.safebox;

import com.jb.safebox.main.imagemanager.model.ImageFolderRecord;

public class ImageItemHolder {

    public ImageItemHolder(ImageFolderRecord record, int index) {
        this.item = record;
        this.position = index;
    }

    public ImageFolderRecord item;
    public int position;

}
