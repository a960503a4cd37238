package com.jb.safebox.account.login;

import android.text.TextUtils;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Loading ends on both outcomes; a failed upload shows the network tip.
 */
class NewUserLoginPasswordCallback implements AccountManager2.CredentialCallback {
    final NewUserLoginResultRunnable owner;

    NewUserLoginPasswordCallback(NewUserLoginResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean exist, String dataKey) {
        EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
        if (exist) {
            // Login finishes only with a non-empty dataKey. An empty dataKey with exist true
            // counts as a wrong password.
            if (exist && !TextUtils.isEmpty(dataKey)) {
                owner.owner.layout.finishLogin(owner.owner.accountInfo, dataKey, owner.owner.password);
            } else {
                ToastUtils.show(R.string.login_wrong_password);
            }
        } else {
            ToastUtils.show(R.string.webview_error_no_network_connect_failed);
        }
    }
}
