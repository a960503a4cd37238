/*
 * Handles the two buttons of a merge dialog for one account: the left button uploads the owning
 * task's account, the right starts a download of it using the owner's download key.
 */
package com.jb.safebox.main.password;

import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

class DialogActionCallback implements ConfirmListener
{  
	final PasswordSync.MergeDialogTask owner;
    final ConfirmDialog dialog;
  
    DialogActionCallback(PasswordSync.MergeDialogTask mergeDialog, ConfirmDialog dialog)  
    {  
        owner = mergeDialog;  
        this.dialog = dialog;
    }  
	
	@Override
	public void onLeftClick() {
        // Both buttons dismiss the dialog before starting their task, and each task reads its
        // context and bean from the owning merge task.
        dialog.dismiss();
        (new PasswordSync.UploadTask(owner.context, owner.bean)).start(); 
	}

	@Override
	public void onRightClick() {
        dialog.dismiss();
        (new PasswordSync.DownloadTask(owner.context, owner.bean,owner.downloadKey)).start();			
	}
}
