package com.jb.safebox.main.imagemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.main.imagemanager.model.ImageRecord;
import com.jb.utils.CommonUtils;
import com.jb.utils.DeviceInfo;
import com.jb.utils.cache.BitmapCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnail loader. Decodes encrypted and not encrypted images into thumbnails and caches them in
 * memory.
 */
@SuppressWarnings({"resource", "rawtypes"}) public class ThumbnailLoader {
	private static ThumbnailLoader instance = null;
	private ExecutorService executor = null;
	private BitmapCache memoryCache = null;
	/** show width of thumbnail */
	private int thumbWidth = 0;
	/** show height of thumbnail */
	private int thumbHeight = 0;

	// One worker thread, so decodes run one at a time in submission order; the cache is capped at
	// 32 MiB (33554432 bytes).
	public ThumbnailLoader() {
		this.executor = Executors.newFixedThreadPool(1);
		this.memoryCache = new BitmapCache(33554432);
		// Sized thumbnails use 75% of the grid cell, e.g. a 200 px cell gives 150 px.
		thumbWidth = (int) (CommonUtils.getDimensionPixelSize2(R.dimen.grid_image_width) * 0.75f);
		thumbHeight = (int) (CommonUtils.getDimensionPixelSize2(R.dimen.grid_image_height) * 0.75f);
	}

	// Double-checked lazy singleton.
	public static ThumbnailLoader getInstance() {
		if (instance == null) {
			synchronized(ThumbnailLoader.class) {
				if (instance == null) {
					instance = new ThumbnailLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * Decode input image record into thumbnail. and encrypt and write into {@code targetFile} .
	 */
	public boolean saveEncryptedThumbnail(ImageRecord item, String targetFile) {
		// decode image file.
		Bitmap bitmap = decodeItem(item, this.thumbWidth, this.thumbHeight);
		boolean ok = false;
		if (bitmap != null) {
			// encrypt into {@code targetFile}
			File target = new File(targetFile);
			// Any old target is removed first so the encrypted output does not mix with earlier
			// content.
			if (target.exists()) {
				target.delete();
			}
			CryptUtil cryptUtil = CryptUtil.getInstance(LauncherApplication.getInstance());
			cryptUtil.encryptBitmap(bitmap, target);
			// Reports success once a bitmap was decoded; the encrypt call itself is not checked.
			ok = true;
		}
		return ok;
	}

	public static boolean encryptOriginal(ImageRecord item, String targetFile) {
		CryptUtil cryptUtil = CryptUtil.getInstance(LauncherApplication.getInstance());
		File source = new File(item.notEncryptPath);
		File target = new File(targetFile);
		if (target.exists()) {
			target.delete();
		}
		cryptUtil.encryptFile(source, target);
		// Always returns true; callers cannot tell from this result whether encryption failed.
		return true;
	}

	/**
	 * Load thumbnail. First, if there are thumbnail in memory cache, call back with it. Else, load
	 * image from path and its file, then call back and put into memory cache.
	 */
	public void loadThumbnail(ImageRecord item, ThumbnailListener listener) {
		// Full-view size is 75% of the screen, e.g. 1080x1920 gives 810x1440.
		int suitableWidth = (int) (DeviceInfo.getScreenWidth() *0.75f);
		int suitableHeight = (int) (DeviceInfo.getScreenHeight()*0.75f);
		this.loadAsync(item, listener, suitableWidth, suitableHeight);

	}

	public void loadThumbnailSized(ImageRecord item, ThumbnailListener listener) {
		this.loadAsync(item, listener, this.thumbWidth, this.thumbHeight);
	}

	/**
	 * Load async, if failed, will call back(..., null).
	 */
	private void loadAsync(ImageRecord item, ThumbnailListener listener, int width, int height) {
		// A null item answers at once with a null bitmap; the listener must be non-null here.
		if (item == null) {
			listener.onThumbnailLoaded(item, null);
		} else {
			// The cache is keyed by record only, not by size, so a hit is used only if it is at
			// least the requested size.
			Bitmap bitmap = memoryCache.get(item);
			if (bitmap != null && listener != null && fitsSize(bitmap, width, height)) {
				listener.onThumbnailLoaded(item, bitmap);
			} else {
				this.executor.submit(new LoadTask(this, item, width, height, listener));
			}
		}
	}

	/**
	 * Decode image item into Bitmap: use the memory cache first, else read the plain file or decrypt
	 * the encrypted preview, and cache the result.
	 */
	Bitmap decodeItem(ImageRecord item, int width, int height) {
		Bitmap bitmap = null;
		try {
			bitmap = memoryCache.get(item);
			if (bitmap != null && !fitsSize(bitmap, width, height)) {
				bitmap = null;
			}
			if (bitmap == null) {
				// States 0 and 2 still have a plain file on disk; 3 reads the encrypted preview.
				// Any other value yields null.
				switch(item.encrypt) {
				case 0:
					// no encrypt
					bitmap = decodeFile(item.notEncryptPath, width, height);
					break;
				case 2:
					bitmap = decodeFile(item.notEncryptPath, width, height);
					break;
				case 3:
					bitmap = decodeEncryptedFile(item.encryptPreviewPath, width, height);
					break;
				}
				if (bitmap != null) {
					memoryCache.put(item, bitmap);
				}
			}
		} catch(Throwable th) {
			th.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	private static boolean fitsSize(Bitmap bitmap, int width, int height) {
		return bitmap.getWidth() >= width && bitmap.getHeight() >= height;
	}

	private Bitmap decodeEncryptedFile(String filepath, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		// first, decrypt.
		CryptUtil cryptUtil = CryptUtil.getInstance(LauncherApplication.getInstance());
		byte[] data = cryptUtil.decryptFileToByte(new File(filepath));
		if (data != null && data.length > 0) {
			BitmapFactory.Options opts = null;
			if (reqWidth > 0 && reqHeight > 0) {
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				opts.inJustDecodeBounds = false;
				float widthScale = opts.outWidth / ((float) reqWidth);
				float heightScale = opts.outHeight / ((float) reqHeight);
				// The sample size is the truncated smaller ratio, e.g. 4000x3000 to 810x1440 gives
				// min(4.94, 2.08) = 2. A result below 1 is treated as 1 by BitmapFactory.
				opts.inSampleSize = (int) Math.min(widthScale, heightScale);
			}
			bitmap = (opts != null) ? BitmapFactory.decodeByteArray(data, 0, data.length, opts) : BitmapFactory
			    .decodeByteArray(data, 0, data.length);
		}
		return bitmap;
	}

	private Bitmap decodeFile(String filepath, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = null;
		if (reqWidth > 0 && reqHeight > 0) {
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts);
			opts.inJustDecodeBounds = false;
			float widthScale = opts.outWidth / ((float) reqWidth);
			float heightScale = opts.outHeight / ((float) reqHeight);
			// Same sampling rule as decodeEncryptedFile.
			opts.inSampleSize = (int) Math.min(widthScale, heightScale);
		}
		return (opts != null) ? BitmapFactory.decodeFile(filepath, opts) : BitmapFactory.decodeFile(filepath);
	}

}
