/*
 * Shows the send-code failure toast. NewUserSendCodeCallback posts it to the layout on failure, so
 * it runs from the view's queue.
 */
package com.jb.safebox.account.login;

import com.jb.safebox.R;
import com.jb.utils.ToastUtils;

class NewUserSendCodeFailRunnable implements Runnable {
    final NewUserSendCodeCallback owner;

    NewUserSendCodeFailRunnable(NewUserSendCodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ToastUtils.show(R.string.login_send_code_fail);
    }
}
