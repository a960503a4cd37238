/*
 * Moves one image into the safe box: run encrypts the original and a thumbnail preview under the
 * account image directory, and only when both succeed marks the record 3, deletes the plain file,
 * drops it from the media index and moves it into its target folder. On failure the record is
 * deleted from the cache instead. IndexHolder(0) is posted when the task is built and
 * IndexHolder(1) when run ends, whatever the outcome.
 */
package com.jb.safebox.main.imagemanager;

import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.jb.safebox.ImageChangeMarker;
import com.jb.safebox.IndexHolder;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.main.imagemanager.model.ImageFolderCache;
import com.jb.safebox.main.imagemanager.model.ImageFolderRecord;
import com.jb.safebox.main.imagemanager.model.ImageRecord;
import com.jb.safebox.database.AppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class EncryptImageTask implements Runnable {
	private ImageRecord image ;
	public EncryptImageTask(ImageRecord image){
		this.image = image ;
		org.greenrobot.eventbus.EventBus.getDefault().post(new IndexHolder(0)) ;
	}
	@Override
	public void run(){
		boolean encrypted = false ;
		ImageFolderCache cache = AppManager.getInstance().getImageManager() ;
		// State 2 is set only on the in-memory record for the duration of the work; this task
		// saves the record only on success, as state 3.
		image.encrypt = 2 ;
		// 1. prepare the storage directory
		String storagePath = ImageTaskManager.buildImagePath(image.getId()) ;
		File encryptFile = new File(storagePath) ;
		if(!encryptFile.getParentFile().exists()){
			encryptFile.getParentFile().mkdirs() ;
		}
		// 2. encrypt original file
		File originalFile = new File(image.notEncryptPath) ;
		// Both files share the buildImagePath stem, e.g. id 42 gives <image dir>42.gosafebox for
		// the original and <image dir>42.gosafeboxpreview for the preview, so both land in the
		// directory created above.
		storagePath = storagePath + ".gosafebox" ;
		encrypted = ThumbnailLoader.encryptOriginal(image, storagePath) ;
		// 3. encrypt preview file
		if(encrypted) {
			String previewPath = ImageTaskManager.buildImagePath(image.getId()) + ".gosafeboxpreview" ;
			encrypted = ThumbnailLoader.getInstance().saveEncryptedThumbnail(image, previewPath) ;
			if(encrypted) {
				image.encryptPreviewPath = previewPath;
				image.encryptPath = storagePath;
			}
		}
		// 4. update record
		if(encrypted){
			image.encrypt = 3 ;
			cache.update(image) ;
			// The plain file is removed only after the record is saved as 3, under the lock shared
			// through ImageTaskManager.
			synchronized (ImageTaskManager.fileLock) {
				originalFile.delete() ;
			}
			// delete from image system.
			ContentResolver cr = LauncherApplication.getInstance().getContentResolver() ;
			cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] {originalFile.getPath()}) ;
			MediaScannerConnection.scanFile(LauncherApplication.getInstance(),
					new String[] { originalFile.getPath() }, null, null);
			image.folderId = image.targetFolderId ;
			ImageFolderRecord targetFolder = cache.findFolder(image.targetFolderId) ;
			List images = new ArrayList() ;
			images.add(image) ;
			cache.moveImages(images, targetFolder) ;
			org.greenrobot.eventbus.EventBus.getDefault().post(new ImageChangeMarker()) ;
		}else{
			cache.delete(image) ;
		}
		org.greenrobot.eventbus.EventBus.getDefault().post(new IndexHolder(1)) ;
	}
}
