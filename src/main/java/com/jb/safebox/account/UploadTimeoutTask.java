/*
 * Reports a secret upload as failed when its delay ends; SecretUploader.finish ignores this if the
 * upload has already finished.
 */
package com.jb.safebox.account;

class UploadTimeoutTask implements Runnable {
    final AccountManager2.SecretUploader uploader;

    UploadTimeoutTask(AccountManager2.SecretUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.finish(false);
    }
}
