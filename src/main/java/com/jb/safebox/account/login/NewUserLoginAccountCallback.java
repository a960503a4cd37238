package com.jb.safebox.account.login;

import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;

/**
 * Keeps password and accountInfo so the later callbacks can reach them through their owner fields.
 * The result is handled by posting to the layout.
 */
class NewUserLoginAccountCallback implements AccountManager2.CredentialCallback {
    final NewUserLoginLayout layout;
    final String password;
    final AccountEntity accountInfo;

    NewUserLoginAccountCallback(NewUserLoginLayout layout, String password, AccountEntity accountInfo) {
        this.layout = layout;
        this.password = password;
        this.accountInfo = accountInfo;
    }

    @Override
    public void onResult(boolean accountExist, String secretPath) {
        layout.post(new NewUserLoginResultRunnable(NewUserLoginAccountCallback.this, accountExist, secretPath));
    }
}
