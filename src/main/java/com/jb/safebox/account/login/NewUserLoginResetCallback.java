package com.jb.safebox.account.login;

import android.text.TextUtils;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * SwitchEvent(false) is sent before either outcome.
 */
class NewUserLoginResetCallback implements AccountManager2.CredentialCallback {
    final NewUserLoginResultRunnable owner;

    NewUserLoginResetCallback(NewUserLoginResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean success, String dataKey) {
        EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
        // Login finishes only when success is true and dataKey is non-empty. Every other result is
        // shown as a wrong password.
        if (success && !TextUtils.isEmpty(dataKey)) {
            owner.owner.layout.finishLogin(owner.owner.accountInfo,
                    dataKey, owner.owner.password);
        } else {
            ToastUtils.show(R.string.login_wrong_password);
        }
    }
}
