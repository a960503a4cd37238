package com.jb.safebox.account;

/**
 * Timeout path of the secret download. processDownload reports only once, so it has no effect
 * after the download event.
 */
class SyncAccountTask implements Runnable {
    final AccountManager2.PinSecretDownloader downloader;

    SyncAccountTask(AccountManager2.PinSecretDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        downloader.processDownload(false, false);
    }
}
