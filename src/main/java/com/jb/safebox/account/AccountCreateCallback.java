/*
 * Handles the reply to an account registration request. The "data" object becomes a new
 * AccountEntity carrying the given email, and that account is cached only when no account is
 * current. The code then stops AWSTransferService and lists the remote config folder through
 * AccountManager2.AccountFetcher; AccountLoginCallback turns that result into a LoginEvent. A
 * parse error, a runtime error or an HTTP failure posts LoginEvent(null, null) instead.
 */
package com.jb.safebox.account;

import com.jb.safebox.EventMessages;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.amazon.network.AWSTransferService;
import com.jb.safebox.db.AppDataManager;
import com.jb.utils.BaseApplication;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

final class AccountCreateCallback implements HttpCallback {
    final String email;

    AccountCreateCallback(String email) {
        this.email = email;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject tempJson = new JSONObject(data);
            AccountEntity account = new AccountEntity();
            account.fromAccountJson(tempJson.optJSONObject("data"));
            account.email = email;

            // An account that is already current is kept, and the lookup below still runs and
            // reports that account.
            if (AccountManager2.currentAccount() == null) {
                AppDataManager.getInstance().getAccountManager().cacheAccount(account);
            }
            AWSTransferService.stopService2(BaseApplication.getInstance());
            AccountManager2.AccountFetcher fetcher = new AccountManager2.AccountFetcher();
            fetcher.fetch(new AccountLoginCallback(this));
        } catch (Throwable e) {
            e.printStackTrace();
            EventBus.getDefault().post(new EventMessages.LoginEvent(null, null));
        }
    }

    @Override
    public void onFailure(int httpCode, int networkCode, String error) {
        EventBus.getDefault().post(new EventMessages.LoginEvent(null, null));
    }
}
