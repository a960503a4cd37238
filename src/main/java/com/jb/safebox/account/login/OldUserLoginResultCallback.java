/*
 * Handles the credential check for an existing user's login. It first ends loading with
 * SwitchEvent(false). Then, only while the layout is still attached, it either finishes the login
 * with the dataKey and password or shows the wrong-password toast.
 */
package com.jb.safebox.account.login;

import android.text.TextUtils;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class OldUserLoginResultCallback implements AccountManager2.CredentialCallback {
    final OldUserLoginLayout layout;
    final String password;

    OldUserLoginResultCallback(OldUserLoginLayout layout, String password) {
        this.layout = layout;
        this.password = password;
    }

    @Override
    public void onResult(boolean exist, String dataKey) {
        EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
        // getParent() is null once the layout has been removed from its parent. A result that
        // arrives after that changes nothing, though the SwitchEvent above has already been
        // posted.
        if (layout.getParent() != null) {
            // Success needs exist and a non-empty dataKey. It is tracked here with flag "1".
            if (exist && !TextUtils.isEmpty(dataKey)) {
                layout.finishLogin(dataKey, password);
                StatisticsManager.getInstance().trackCodeEvent("login_succ", "", "", layout.entry, "1");
            } else {
                ToastUtils.show(R.string.login_wrong_password);
            }
        }
    }
}
