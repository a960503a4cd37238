package com.jb.utils.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Least-recently-used Bitmaps kept up to a total size in bytes; the oldest are dropped first.
 */
public class BitmapCache {

	private final LruCache<Object, Bitmap> cache;

	public BitmapCache(int maxBytes) {
		cache = new LruCache<Object, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(Object key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * Null when the key is not cached.
	 */
	public Bitmap get(Object key) {
		return cache.get(key);
	}

	public void put(Object key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
