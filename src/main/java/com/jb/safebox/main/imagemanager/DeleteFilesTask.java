/*
 * Deletes from disk the files behind every image of one folder: the plain file, plus the encrypted
 * copy and the preview when their paths are set. Only files are touched here; no record or cache
 * entry is changed.
 */
package com.jb.safebox.main.imagemanager;

import com.jb.safebox.main.imagemanager.model.ImageFolderRecord;
import com.jb.safebox.main.imagemanager.model.ImageRecord;

import java.io.File;

class DeleteFilesTask implements Runnable {
	private ImageFolderRecord folder ;
	
	public DeleteFilesTask(ImageFolderRecord folder){
		this.folder = folder ;
	}
	@Override
	public void run() {
		try{
			// Encrypted and preview paths are skipped when null; an exception stops the remaining deletions.
			for(int i = 0 ; i < folder.images.size() ; i ++){
				ImageRecord record = (ImageRecord) folder.images.get(i) ;
				new File(record.notEncryptPath).delete() ;
				if(record.encryptPath != null) new File(record.encryptPath).delete() ;
				if(record.encryptPreviewPath != null) new File(record.encryptPreviewPath).delete() ;
			}
		}catch(Throwable th){
			th.printStackTrace() ;
		}
	}

}
