/*
 * Background job that turns every stored image back into a plain file: it walks each folder's
 * images, decrypts those in state 3 from encryptPath to notEncryptPath, marks them 0 and saves
 * each record through the image cache, then runs the completion callback on the same thread.
 */
package com.jb.safebox.main.imagemanager;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.main.imagemanager.model.ImageFolderRecord;
import com.jb.safebox.main.imagemanager.model.ImageRecord;
import com.jb.safebox.database.AppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DecryptAllTask implements Runnable {
	private List folders ;
	private Runnable onDone ;
	
	DecryptAllTask(List folders, Runnable onDone){
		// Copies the list so later changes by the caller do not alter the batch; a null list
		// leaves it empty and run only calls onDone.
		this.folders = new ArrayList() ;
		this.onDone = onDone ;
		if(folders != null){
			this.folders.addAll(folders) ;
		}
	}
	
	@Override
	public void run() {
		// decode one by one.
		Iterator<ImageFolderRecord> iterator = folders.iterator() ;
		while(iterator.hasNext()){
			ImageFolderRecord folder = iterator.next() ;
			for(ImageRecord image : (List<ImageRecord>) folder.images){
				if(image.encrypt == 3){
					File notEncryptFile = new File(image.notEncryptPath) ;
					File encryptFile = new File(image.encryptPath) ;
					if(encryptFile.exists()){
						CryptUtil cryptUtil = CryptUtil.getInstance(LauncherApplication.getInstance()) ;
						cryptUtil.decryptFile(encryptFile, notEncryptFile) ;
					}
					image.encrypt = 0 ;
					AppManager.getInstance().getImageManager().update(image) ;
				}
			}
		}
		if(onDone != null){
			onDone.run() ;
		}
	}

}
