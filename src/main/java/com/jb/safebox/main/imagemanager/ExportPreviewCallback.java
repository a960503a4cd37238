package com.jb.safebox.main.imagemanager;

import android.graphics.Bitmap;

import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-queues an export of one image after its full copy was fetched. Only destDir is taken from the
 * first task.
 */
class ExportPreviewCallback implements ImageLoader.ImageLoadCallback {
    final ImageTaskQueue.ExportImagesTask exportTask;

    ExportPreviewCallback(ImageTaskQueue.ExportImagesTask exportImagesTask) {
        this.exportTask = exportImagesTask;
    }

    @Override
    public void onImageLoaded(ImageItem image, Bitmap bitmap) {
        // Queues nothing if the bitmap is null or the encrypted file is still missing. The
        // service is not started here.
        if (bitmap != null) {
            // 如果图片全图已经加载完成，则继续执行文件保存工作（加入队列继续执行）
            if (FileUtils.isFileExist(image.encryptPath)) {
                List<ImageItem> images = new ArrayList();
                images.add(image);
                ImageTaskQueue.enqueueTask(new ImageTaskQueue.ExportImagesTask(images, exportTask.destDir));
            }
        }
    }
}
