/*
 * Second step of the new-user login. NewUserLoginAccountCallback posts it to the layout with the
 * account lookup result, and it passes the password to AccountManager2. The answer goes to
 * NewUserLoginPasswordCallback or NewUserLoginResetCallback, and both read layout, password and
 * accountInfo back through owner.owner.
 */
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
    final String secretPath;

    NewUserLoginResultRunnable(NewUserLoginAccountCallback owner, boolean accountExist, String secretPath) {
        this.owner = owner;
        this.accountExist = accountExist;
        this.secretPath = secretPath;
    }

    @Override
    public void run() {
        // An existing account with no secret path uploads keys. An existing account with a secret
        // path restores with it.
        if (accountExist) {
            // TextUtils.isEmpty treats null and an empty string alike, so a null secretPath also
            // takes the upload branch.
            if (TextUtils.isEmpty(secretPath)) {
                AccountManager2.uploadKeys(owner.password, new NewUserLoginPasswordCallback(NewUserLoginResultRunnable.this));
            } else {
                AccountManager2.restoreWithPin(owner.password, secretPath, new NewUserLoginResetCallback(NewUserLoginResultRunnable.this));
            }
        } else {
            // No later callback runs on this branch, so SwitchEvent(false) must be posted here to
            // end loading before the toast.
            EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
            ToastUtils.show(R.string.webview_error_no_network_connect_failed);
        }
    }
}
