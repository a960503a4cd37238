package com.jb.safebox.account.login;

/**
 * Only re-posts the success step onto the layout's queue, carrying account and pwd.
 */
class OldUserLoginSuccessPrepRunnable implements Runnable {
    final OldUserLoginLayout layout;
    final String account;
    final String pwd;

    OldUserLoginSuccessPrepRunnable(OldUserLoginLayout layout, String account, String pwd) {
        this.layout = layout;
        this.account = account;
        this.pwd = pwd;
    }

    @Override
    public void run() {
        layout.post(new OldUserLoginSuccessRunnable(OldUserLoginSuccessPrepRunnable.this));
    }
}
