package com.jb.safebox.account.login;

import com.jb.safebox.account.db.AccountEntity;

/**
 * Holds account, pwd and accountInfo for the success step. When run, it only re-posts that step
 * onto the layout's queue.
 */
class NewUserLoginSuccessPrepRunnable implements Runnable {
    final NewUserLoginLayout layout;
    final String account;
    final String pwd;
    final AccountEntity accountInfo;

    NewUserLoginSuccessPrepRunnable(NewUserLoginLayout layout, String account, String pwd, AccountEntity accountInfo) {
        this.layout = layout;
        this.account = account;
        this.pwd = pwd;
        this.accountInfo = accountInfo;
    }

    @Override
    public void run() {
        layout.post(new NewUserLoginSuccessRunnable(NewUserLoginSuccessPrepRunnable.this));
    }
}
