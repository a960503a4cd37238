package com.jb.safebox.account.login;

import com.jb.safebox.account.db.AccountEntity;

/**
 * Holds dataKey, password and accountInfo for the success step. When run, it only re-posts that step
 * onto the layout's queue.
 */
class NewUserLoginSuccessPrepRunnable implements Runnable {
    final NewUserLoginLayout layout;
    final String dataKey;
    final String password;
    final AccountEntity accountInfo;

    NewUserLoginSuccessPrepRunnable(NewUserLoginLayout layout, String dataKey, String password, AccountEntity accountInfo) {
        this.layout = layout;
        this.dataKey = dataKey;
        this.password = password;
        this.accountInfo = accountInfo;
    }

    @Override
    public void run() {
        layout.post(new NewUserLoginSuccessRunnable(NewUserLoginSuccessPrepRunnable.this));
    }
}
