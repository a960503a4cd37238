package com.jb.safebox.account;

/**
 * Timeout path of the key upload. It has no effect once the upload has finished, since finish
 * runs only once.
 */
class KeyUploadTimeoutTask implements Runnable {
    final AccountManager2.KeyUploader uploader;

    KeyUploadTimeoutTask(AccountManager2.KeyUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.finish(false);
    }
}
