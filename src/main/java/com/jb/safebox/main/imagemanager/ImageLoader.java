/*
 * Loads bitmaps for display from a plain file, an encrypted preview or an encrypted full file,
 * depending on item.encrypt. Each image is downsampled to thumbnail or screen size and cached
 * separately for each of the two sizes. loadImage and loadThumbnail answer at once from the cache.
 * On a miss, LoadTask runs decodeBitmap on a three-thread pool and may fall back to the cloud. The
 * save methods write encrypted copies through CryptUtil.
 */
package com.jb.safebox.main.imagemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.BitmapUtils;
import com.jb.utils.CommonUtils;
import com.jb.utils.FileUtils;
import com.jb.utils.LogUtil;
import com.jb.utils.NetworkUtils;
import com.jb.utils.cache.BitmapCache;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ImageLoader instance = null;

    /**
     * At most three decodes run at once; further loads wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Both caches get a capacity of 32 * 1024 * 1024 = 33,554,432. Thumbnails use thumbnailCache and
     * full-size loads use fullImageCache.
     */
    private BitmapCache thumbnailCache = new BitmapCache(32 * 1024 * 1024);
    private BitmapCache fullImageCache = new BitmapCache(32 * 1024 * 1024);
    /**
     * Thumbnail size in pixels, which is also the exact size that saved thumbnails are scaled to.
     */
    private int thumbWidth = CommonUtils.getDimenPixelSize(R.dimen.grid_image_width);
    private int thumbHeight = CommonUtils.getDimenPixelSize(R.dimen.grid_image_height);
    private HashMap pending = new HashMap();

    public interface ImageLoadCallback
    {
        void onImageLoaded(ImageItem item, Bitmap bitmap);
    }

    public static ImageLoader getInstance()
    {
        if(instance == null)
        {
            synchronized(ImageLoader.class)
            {
                if(instance == null)
                {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false only when no bitmap could be decoded. Any existing file at outPath is
     * replaced.
     */
    public boolean saveEncryptedThumbnail(ImageItem item, String outPath)
    {
        Bitmap bitmap = decodeBitmap(item, thumbWidth, thumbHeight, true);
        if(bitmap == null)
        {
            return false;
        }
        File out = new File(outPath);
        if(out.exists())
        {
            out.delete();
        }
        // Sampled decoding only approximates the target, so the bitmap is scaled to exactly
        // thumbWidth by thumbHeight before encryption.
        bitmap = BitmapUtils.scaleBitmap(bitmap, thumbWidth, thumbHeight);
        CryptUtil.getInstance(LauncherApplication.getInstance()).encryptBitmap(bitmap, out);
        return true;
    }

    /**
     * Returns the result of encryptFile, so a failed encryption is not taken for a stored copy.
     */
    public static boolean saveEncryptedFile(ImageItem item, String outPath)
    {
        CryptUtil util = CryptUtil.getInstance(LauncherApplication.getInstance());
        // The plain source is read from notEncryptPath.
        File src = new File(item.notEncryptPath);
        File out = new File(outPath);
        if(out.exists())
        {
            out.delete();
        }
        return util.encryptFile(src, out);
    }

    public void loadImage(ImageItem item, ImageLoadCallback callback, boolean cloudFallback)
    {
        // Full-size loads target the screen dimensions.
        loadInternal(item, callback, NetworkUtils.getScreenWidth(), NetworkUtils.getScreenHeight(), cloudFallback, false);
    }

    public void loadThumbnail(ImageItem item, ImageLoadCallback callback, boolean cloudFallback)
    {
        loadInternal(item, callback, thumbWidth, thumbHeight, cloudFallback, true);
    }

    private void loadInternal(ImageItem item, ImageLoadCallback callback, int width, int height, boolean cloudFallback, boolean thumbnail)
    {
        // A null item is answered at once with a null bitmap.
        if(item == null)
        {
            callback.onImageLoaded(item, null);
            return;
        }
        BitmapCache cache = thumbnail ? thumbnailCache : fullImageCache;
        Bitmap bitmap = cache.get(item);
        // Cache hits are delivered synchronously on the caller's thread; misses are answered later
        // from a pool thread.
        if(bitmap != null && callback != null)
        {
            callback.onImageLoaded(item, bitmap);
            return;
        }

        // cloudFallback allows loading from the cloud when local decoding yields nothing.
        executor.submit(new LoadTask(this, item, width, height, thumbnail, cloudFallback, callback));
    }

    /**
     * Checks the cache again first, because another task may have filled it. It then decodes
     * according to the encrypt state, and any failure, including OutOfMemoryError, yields null. It
     * is package-visible so that LoadTask can call it.
     */
    final Bitmap decodeBitmap(ImageItem item, int width, int height, boolean thumbnail)
    {
        Bitmap bitmap = null;
        BitmapCache cache = thumbnail ? thumbnailCache : fullImageCache;
        try
        {
            bitmap = cache.get(item);
            if(bitmap == null)
            {
                // Values 0 and 2 read the unencrypted file and 3 reads the encrypted ones; any
                // other value leaves the bitmap null.
                switch(item.encrypt)
                {
                    case 0:
                    case 2:
                        bitmap = decodeFileSampled(item.notEncryptPath, width, height);
                        break;

                    case 3:
                        // Thumbnails try the small encrypted preview first.
                        if(thumbnail && !TextUtils.isEmpty(item.encryptPreviewPath))
                        {
                            bitmap = decodeEncryptedFile(item.encryptPreviewPath, width, height);
                            if(bitmap == null)
                            {
                                // An unreadable preview is deleted and its path cleared in the
                                // database, so later loads go straight to the full file.
                                FileUtils.deleteFile(item.encryptPreviewPath);
                                item.encryptPreviewPath = "";
                                AppDataManager.getInstance().getImageFolderManager().update(item);
                            }
                        }
                        if(bitmap == null && !TextUtils.isEmpty(item.encryptPath))
                        {
                            // A full encrypted file that fails to decode is kept: it is the only
                            // copy of the image, and the key may just not be ready yet.
                            bitmap = decodeEncryptedFile(item.encryptPath, width, height);
                        }
                        break;
                }
                // Only successful decodes are cached, so a failed image is retried on the next
                // load.
                if(bitmap != null)
                {
                    cache.put(item, bitmap);
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    private Bitmap decodeEncryptedFile(String path, int width, int height)
    {
        if(TextUtils.isEmpty(path))
        {
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = null;

        // The whole file is decrypted into memory before decoding.
        byte[] bytes = CryptUtil.getInstance(LauncherApplication.getInstance()).decryptFileToByte(new File(path));
        if(bytes != null && bytes.length > 0)
        {
            // A target size of zero or less decodes at full resolution.
            boolean sample = width > 0 && height > 0;
            if(sample)
            {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                options.inJustDecodeBounds = false;
                // A landscape image with a portrait target is sampled by width alone. For example,
                // 4000x3000 into 1080x1920 gives 4000 / 1080 = 3.
                if(width < height && options.outWidth > options.outHeight)
                {
                    options.inSampleSize = options.outWidth / width;
                }
                else
                {
                    // Otherwise it takes the smaller ratio, truncated, which keeps both sides at
                    // or above the target. For example, 4000x3000 into 1000x1000 gives min(4, 3) =
                    // 3, which decodes to about 1333x1000.
                    options.inSampleSize = (int) Math.min(1f * options.outWidth / width, 1f * options.outHeight / height);
                }
                LogUtil.logDebug("outWidth= " + options.outWidth + ", outHeight= "
                        + options.outHeight + ", inSample= " + options.inSampleSize + ", dstW= " + width + ", dstH= " + height);
            }
            bitmap = options != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options) : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }

    private Bitmap decodeFileSampled(String path, int width, int height)
    {
        boolean sample = width > 0 && height > 0;
        BitmapFactory.Options options = null;
        if(sample)
        {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // Plain files use the same smaller-ratio rule. A ratio below 1, as with 800x600 into
            // 1080x1920, truncates to 0, and the decoder treats that as 1.
            options.inSampleSize = (int) Math.min(1f * options.outWidth / width, 1f * options.outHeight / height);
        }
        return options != null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeFile(path);
    }
}
