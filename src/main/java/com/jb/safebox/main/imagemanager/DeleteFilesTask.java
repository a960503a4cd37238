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
			// Paths are deleted without a null check; an exception stops the remaining deletions.
			for(int i = 0 ; i < folder.images.size() ; i ++){
				ImageRecord recode = (ImageRecord) folder.images.get(i) ;
				new File(recode.notEncryptPath).delete() ;
				new File(recode.encryptPath).delete() ;
				new File(recode.encryptPreviewPath).delete() ;
			}
		}catch(Throwable th){
			th.printStackTrace() ;
		}
	}

}
