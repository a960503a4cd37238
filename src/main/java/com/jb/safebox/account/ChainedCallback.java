package com.jb.safebox.account;

import com.jb.safebox.account.db.AccountEntity;
import com.jb.utils.http.NetworkCallback;

import org.json.JSONObject;

/**
 * Updates the account tokens from "access_token" before passing the raw data on. A missing token
 * object or any other failure reports onError(0, 0, "") instead.
 */
final class ChainedCallback implements NetworkCallback {
    final AccountEntity account;
    final NetworkCallback callback;

    ChainedCallback(AccountEntity account, NetworkCallback callback) {
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject tempJson = new JSONObject(data);

            JSONObject tokenJson = tempJson.getJSONObject("access_token");
            account.updateTokens(tokenJson);
            callback.onSuccess(data);
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onError(0, 0, "");
        }
    }

    @Override
    public void onError(int httpCode, int networkCode, String error) {
        callback.onError(httpCode, networkCode, error);
    }
}
