package com.jb.safebox.account;

/**
 * Timeout path of the secret check. verifyFile runs only once, so it has no effect after the
 * download event.
 */
class ReloadAccountTask implements Runnable {
    final AccountManager2.SecretDownloadChecker checker;

    ReloadAccountTask(AccountManager2.SecretDownloadChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        checker.verifyFile(false);
    }
}
