package com.jb.safebox.account;

import com.jb.safebox.account.db.AccountEntity;
import com.jb.utils.http.HttpCallback;

import org.json.JSONObject;

/**
 * Updates the account tokens from "access_token" before passing the raw data on. A reply without
 * the token object reports onFailure with the reply's "status" (10004: wrong password); any other
 * failure reports onFailure(0, 0, "") instead.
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

            JSONObject tokenJson = tempJson.optJSONObject("access_token");
            if (tokenJson == null) {
                callback.onFailure(tempJson.optInt("status", 0), 0, "");
                return;
            }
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
