/*
 * Wraps one image as a Runnable so that ImageDataManager can hand its encryption to TaskRunner
 * while loading.
 */
package com.jb.safebox.main.imagemanager.db;

import com.jb.safebox.main.imagemanager.ImageTaskQueue;

class ImageItemTask implements Runnable {

    final ImageDataManager manager;
    final ImageItem item;

    ImageItemTask(ImageDataManager dataManager, ImageItem imageItem) {
        super();
        this.manager = dataManager;
        this.item = imageItem;
    }

    /**
     * Only the item is passed on to ImageTaskQueue.encryptImage; the manager reference is kept but
     * not used in run.
     */
    @Override
    public void run() {
        ImageTaskQueue.encryptImage(item);
    }
}
