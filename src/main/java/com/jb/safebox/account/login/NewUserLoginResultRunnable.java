package com.jb.safebox.account.login;

import android.text.TextUtils;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class NewUserLoginResultRunnable implements Runnable {
    final NewUserLoginAccountCallback owner;
    final boolean accountExist;
    final String pwd;

    NewUserLoginResultRunnable(NewUserLoginAccountCallback owner, boolean accountExist, String pwd) {
        this.owner = owner;
        this.accountExist = accountExist;
        this.pwd = pwd;
    }

    @Override
    public void run() {
        // An existing account with an empty pwd uploads keys. An existing account with a pwd
        // restores with that pwd.
        if (accountExist) {
            if (TextUtils.isEmpty(pwd)) {
                AccountManager2.uploadKeys(owner.account, new NewUserLoginPasswordCallback(NewUserLoginResultRunnable.this));
            } else {
                AccountManager2.restoreWithPin(owner.account, pwd, new NewUserLoginResetCallback(NewUserLoginResultRunnable.this));
            }
        } else {
            EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
            ToastUtils.show(R.string.webview_error_no_network_connect_failed);
        }
    }
}
