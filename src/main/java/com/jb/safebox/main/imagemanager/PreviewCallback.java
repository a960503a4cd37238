/*
 * Adapts an ImageLoadCallback to CloudImageManager.PreviewImageLoader. It passes only the bitmap,
 * which may be null, to deliverResult and drops the item.
 */
package com.jb.safebox.main.imagemanager;

import android.graphics.Bitmap;

import com.jb.safebox.main.imagemanager.db.ImageItem;

class PreviewCallback implements ImageLoader.ImageLoadCallback
{
    final CloudImageManager.PreviewImageLoader callback;

    PreviewCallback(CloudImageManager.PreviewImageLoader callback)
    {
        this.callback = callback;
    }

    @Override
    public void onImageLoaded(ImageItem item, Bitmap bitmap)
    {
        callback.deliverResult(bitmap);
    }
}
