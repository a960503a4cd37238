package com.jb.safebox.account;

import com.jb.safebox.EventMessages;
import com.jb.safebox.account.db.AccountEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * Success posts the key, which is null when no remote secret exists, with the current account.
 * Failure posts an empty LoginEvent marked fetchFailed.
 */
class AccountLoginCallback implements AccountManager2.CredentialCallback {
    final AccountCreateCallback parent;

    AccountLoginCallback(AccountCreateCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onResult(boolean success, String secretPath) {
        if (success) {
            AccountEntity account = AccountManager2.currentAccount();
            EventBus.getDefault().post(new EventMessages.LoginEvent(secretPath, account));
        } else {
            EventMessages.LoginEvent evt = new EventMessages.LoginEvent(null, null);
            evt.fetchFailed = true;
            EventBus.getDefault().post(evt);
        }
    }
}
