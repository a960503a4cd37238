/*
 * Callback for ThumbnailLoader results; loadAsync calls it with a null bitmap for a null record.
 */
package com.jb.safebox.main.imagemanager;

import android.graphics.Bitmap;

import com.jb.safebox.main.imagemanager.model.ImageRecord;

public interface ThumbnailListener {
	// decode done.
	public void onThumbnailLoaded(ImageRecord item, Bitmap bitmap) ;
}
