package com.jb.safebox.account.login;

/**
 * Only re-posts the success step onto the layout's queue, carrying dataKey and password.
 */
class OldUserLoginSuccessPrepRunnable implements Runnable {
    final OldUserLoginLayout layout;
    final String dataKey;
    final String password;

    OldUserLoginSuccessPrepRunnable(OldUserLoginLayout layout, String dataKey, String password) {
        this.layout = layout;
        this.dataKey = dataKey;
        this.password = password;
    }

    @Override
    public void run() {
        layout.post(new OldUserLoginSuccessRunnable(OldUserLoginSuccessPrepRunnable.this));
    }
}
