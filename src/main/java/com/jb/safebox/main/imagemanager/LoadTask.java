/*
 * Runs on ImageLoader's thread pool and decodes the image at the requested size. If that gives
 * nothing and cloudFallback is set, it hands the callback to CloudImageManager. Otherwise it
 * reports the bitmap, possibly null, from the pool thread.
 */
package com.jb.safebox.main.imagemanager;

import android.graphics.Bitmap;

import com.jb.safebox.main.imagemanager.db.ImageItem;

class LoadTask implements Runnable
{
    final ImageLoader loader;
    final ImageItem item;
    final int width;
    final int height;
    final boolean thumbnail;
    final boolean cloudFallback;
    final ImageLoader.ImageLoadCallback callback;

    LoadTask(ImageLoader loader, ImageItem item, int width, int height, boolean thumbnail, boolean cloudFallback, ImageLoader.ImageLoadCallback callback)
    {
        this.loader = loader;
        this.item = item;
        this.width = width;
        this.height = height;
        this.thumbnail = thumbnail;
        this.cloudFallback = cloudFallback;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        Bitmap bitmap = loader.decodeBitmap(item, width, height, thumbnail);
        // Deliver right away unless a cloud load was started that reports later
        boolean deliverNow = true;
        // A true result from CloudImageManager means it took over the callback, so this task stays
        // silent and the result is not delivered twice.
        if(bitmap == null && cloudFallback)
        {
            if(thumbnail)
            {
                deliverNow = !CloudImageManager.loadPreview(item, callback);
            }
            else
            {
                deliverNow = !CloudImageManager.loadPreviewCallback(item, callback);
            }
        }
        if(deliverNow && callback != null)
        {
            callback.onImageLoaded(item, bitmap);
        }
    }
}
