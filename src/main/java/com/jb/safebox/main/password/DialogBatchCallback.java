/*
 * Handles the merge dialog shown when several accounts need a choice, where the map pairs each
 * UrlAccount with its RemoteFile. The left button uploads the current account and the right
 * downloads it. If the dialog's apply option is unchecked, the current account is removed from the
 * map, and a new MergeDialogTask is started for the rest when the iterator still has entries. If
 * it is checked, the same choice is applied to every account the iterator still yields, with no
 * further dialog.
 */
package com.jb.safebox.main.password;

import com.jb.safebox.amazon.filetree.RemoteFile;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

import java.util.Iterator;
import java.util.Map;

class DialogBatchCallback implements ConfirmListener
{  

	final PasswordSync.MergeDialogTask owner;
    final ConfirmDialog dialog;
    /**
     * Map from UrlAccount to its RemoteFile; batch downloads look up each account's download key
     * here.
     */
    final Map  accountMap;
    /**
     * Only accounts this iterator has not yet returned are handled when the apply option is
     * checked.
     */
    final Iterator iterator;
  
    DialogBatchCallback(PasswordSync.MergeDialogTask mergeDialogTask, ConfirmDialog dialog, Map account, Iterator iterator)  
    {  
        owner = mergeDialogTask;  
        this.dialog = dialog;
        accountMap = account;
        this.iterator = iterator;
    }  
	
	@Override
	public void onLeftClick() {
        PasswordSync.UploadTask uploadTask;
        dialog.dismiss();
        uploadTask = new PasswordSync.UploadTask(owner.context, owner.bean);
        uploadTask.start();
        if(!dialog.isApplyChecked())
        {
            // Removing the handled account leaves the next MergeDialogTask only the accounts still
            // unresolved.
            accountMap.remove(owner.bean);
            if(iterator.hasNext())
            {
                (new PasswordSync.MergeDialogTask(owner.context, accountMap)).start();
            }
        } else
        {
            // Starts one upload task for each remaining account the iterator yields, stopping when
            // it is exhausted.
            do
            {
                if(!iterator.hasNext())
                    break;
            	 uploadTask = new PasswordSync.UploadTask(owner.context, (UrlAccount)iterator.next());            	 
                 uploadTask.start();
            }while(true);
        }		
	}

	@Override
	public void onRightClick() {
		 dialog.dismiss();
        (new PasswordSync.DownloadTask(owner.context, owner.bean,owner.downloadKey)).start();
        if(!dialog.isApplyChecked())
        {
            accountMap.remove(owner.bean);
            if(iterator.hasNext())
            {
                (new PasswordSync.MergeDialogTask(owner.context, accountMap)).start();
            }
        } else
        {
            PasswordSync.DownloadTask downloadTask;
            do
            {
                if(!iterator.hasNext())
                    break;
                UrlAccount temp = (UrlAccount)iterator.next();
                // Each batch download uses the key from that account's own RemoteFile, while the
                // first download used owner.downloadKey.
                downloadTask = new PasswordSync.DownloadTask(owner.context, temp,((RemoteFile)accountMap.get(temp)).getDownloadKey());
                downloadTask.start();
            } while(true);
        }		
	}
}
