package com.jb.safebox.account;

import com.jb.safebox.account.db.AccountEntity;
import com.jb.utils.http.HttpCallback;

import org.json.JSONObject;

/**
 * Updates the account tokens from "access_token" before passing the raw data on. A missing token
 * object or any other failure reports onFailure(0, 0, "") instead.
 */
final class ChainedCallback implements HttpCallback {
    final AccountEntity account;
    final HttpCallback callback;

    ChainedCallback(AccountEntity account, HttpCallback callback) {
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
            callback.onFailure(0, 0, "");
        }
    }

    @Override
    public void onFailure(int httpCode, int networkCode, String error) {
        callback.onFailure(httpCode, networkCode, error);
    }
}
