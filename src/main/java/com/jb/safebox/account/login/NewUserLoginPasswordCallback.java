package com.jb.safebox.account.login;

import android.text.TextUtils;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * When exist is false, no SwitchEvent(false) and no toast are issued.
 */
class NewUserLoginPasswordCallback implements AccountManager2.CredentialCallback {
    final NewUserLoginResultRunnable owner;

    NewUserLoginPasswordCallback(NewUserLoginResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean exist, String response) {
        if (exist) {
            EventBus.getDefault().d(new EventMessages.SwitchEvent(false));
            // Login finishes only with a non-empty response. An empty response with exist true
            // counts as a wrong password.
            if (exist && !TextUtils.isEmpty(response)) {
                owner.owner.layout.finishLogin(owner.owner.accountInfo, response, owner.owner.account);
            } else {
                ToastUtils.show(R.string.login_wrong_password);
            }
        }
    }
}
