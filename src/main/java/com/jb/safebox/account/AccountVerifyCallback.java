/*
 * Completes AccountManager2.verifyAccount. The reply's "data" object is applied to the account as
 * its identity, the account is saved through the store's setAccount, and then the callback gets
 * true. Any throwable on the way, such as a body that is not JSON, gives false, and so does an
 * HTTP failure. A null callback is skipped.
 */
package com.jb.safebox.account;

import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.db.AppDataManager;
import com.jb.utils.db.DbEntity;
import com.jb.utils.http.HttpCallback;

import org.json.JSONObject;

final class AccountVerifyCallback implements HttpCallback {
    final AccountEntity account;
    final AccountManager2.BooleanCallback callback;

    AccountVerifyCallback(AccountEntity account, AccountManager2.BooleanCallback callback) {
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject identityJson = json.optJSONObject("data");
            account.setIdentity(identityJson);
            AppDataManager.getInstance().getAccountManager().setAccount((DbEntity) account);

            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    @Override
    public void onFailure(int httpCode, int networkCode, String error) {
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
