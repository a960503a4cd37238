package com.jb.safebox.account;

/**
 * Timeout path of the listing. notifyResult reports only once, so it has no effect after the
 * listing event.
 */
class FlushAccountTask implements Runnable {
    final AccountManager2.AccountFetcher fetcher;

    FlushAccountTask(AccountManager2.AccountFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.notifyResult(false, null);
    }
}
