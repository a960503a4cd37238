/*
 * Handles the result of a credential call made for the register layout. On success it stores input
 * as the custom key, clears the customer key, uploads and selects the account, and shows the
 * reset-success tip. It then loads the trial VIP unless the entry is "4" and tracks login_succ. On
 * failure it only shows the connect-to-network tip.
 */
package com.jb.safebox.account.login;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class NewUserRegisterResultCallback implements AccountManager2.CredentialCallback {
    final NewUserRegisterLayout layout;
    final String input;
    final AccountEntity accountInfo;

    NewUserRegisterResultCallback(NewUserRegisterLayout layout, String input, AccountEntity accountInfo) {
        this.layout = layout;
        this.input = input;
        this.accountInfo = accountInfo;
    }

    @Override
    public void onResult(boolean success, String response) {
        // Posted before the branch, so loading ends for both outcomes.
        EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
        if (success) {
            AccountManager2.updateCustomKey(input);
            AppDataManager.getInstance().getAccountManager().setCustomerKey(null);
            AppDataManager.getInstance().getAccountManager().uploadAccountInfo(accountInfo);
            AccountManager2.clearCustomerKeyCrash();
            EventBus.getDefault().post(new EventMessages.AccountSelectedEvent(accountInfo));
            ToastUtils.show(R.string.private_key_reset_success_tips);

            if (!"4".equals(layout.entry)) {
                VipManager.getInstance(layout.getContext()).loadTrialVip();
            }
            // This path tracks login_succ with flag "0" like the new-user login. Unlike the login
            // success steps, it does not re-key URL accounts, encrypt images or sync passwords.
            StatisticsManager.getInstance().trackCodeEvent("login_succ", "", "", layout.entry, "0");
        } else {
            ToastUtils.show(R.string.webview_error_tip_connect_to_network);
        }
    }
}
