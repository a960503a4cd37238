/*
 * Runnable that, when run, hands its image record to ImageTaskManager.enqueueEncrypt;
 * ImageFolderCache schedules it on TaskRunner.
 */
package com.jb.safebox.main.imagemanager.model;

import com.jb.safebox.main.imagemanager.ImageTaskManager;

class ImageRemoveTask implements Runnable
{
	final ImageFolderCache cache;
	final ImageRecord image;

	ImageRemoveTask(ImageFolderCache cache, ImageRecord image)
	{
		this.cache = cache;
		this.image = image;
	}

	@Override
	public void run()
	{
		ImageTaskManager.enqueueEncrypt((ImageRecord) image);
	}
}
