/*
 * Copies a batch of image records out to a destination folder as plain files: state 3 images are
 * decrypted from encryptPath, states 0 and 2 are copied from notEncryptPath, and each destination
 * path is handed to the media scanner.
 */
package com.jb.safebox.main.imagemanager;

import android.media.MediaScannerConnection;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.main.imagemanager.model.ImageRecord;
import com.jb.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ExportImagesTask implements Runnable {
	private List images ;
	private String destDir = null ;
	public ExportImagesTask(List images, String destDir){
		this.images = new ArrayList() ;
		// A null list throws here; the copy keeps the batch fixed once queued.
		this.images.addAll(images) ;
		this.destDir = destDir ;
	}
	
	@Override
	public void run() {
		File dir = new File(this.destDir) ;
		if(!dir.exists()){
			dir.mkdirs() ;
		}
		for(int i = 0 ; i < this.images.size() ; i ++){
			ImageRecord image = (ImageRecord)images.get(i) ;
			File destFile = new File(destDir + "/" + image.name) ;
			int index = 1 ;
			// Never overwrites an existing file: if a.jpg exists it tries 1.a.jpg, then 2.a.jpg,
			// and so on until a free name is found.
			while(destFile.exists()){
				destFile = new File(destDir + "/" + index + "." + image.name) ;
				index ++ ;
			}
			if(image.encrypt == 3) { // encrypted & stored in the safe box.
				File sourceFile = new File(image.encryptPath) ;
				if(sourceFile.exists()){
					CryptUtil cryptUtil = CryptUtil.getInstance(LauncherApplication.getInstance()) ;
					cryptUtil.decryptFile(sourceFile, destFile) ;
				}
			}else if(image.encrypt == 0 || image.encrypt == 2){
				File sourceFile = new File(image.notEncryptPath) ;
				if(sourceFile.exists()){
					FileUtils.copyFile(sourceFile.getPath(), destFile.getPath()) ;
				}
			}
			MediaScannerConnection.scanFile(LauncherApplication.getInstance(), new String[]{destFile.getPath()}, null, null) ;
		}
	}

}
