/*
 * Turns the reply to AccountManager2.loginAccount into an AccountEvent. The "data" object is read
 * as token fields into a new AccountEntity that carries the requested email. A body that fails to
 * parse, or an HTTP failure, posts LoginStateEvent(-1) instead.
 */
package com.jb.safebox.account;

import com.jb.safebox.EventMessages;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

final class AccountInfoCallback implements HttpCallback {
    final String email;

    AccountInfoCallback(String email) {
        this.email = email;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject tempJson = new JSONObject(data);
            AccountEntity account = new AccountEntity();
            account.fromTokenJson(tempJson.optJSONObject("data"));
            account.email = email;

            EventBus.getDefault().post(new EventMessages.AccountEvent(account));
        } catch (Exception e) {
            EventBus.getDefault().post(new EventMessages.LoginStateEvent(-1));
        }
    }

    @Override
    public void onFailure(int httpCode, int networkCode, String error) {
        EventBus.getDefault().post(new EventMessages.LoginStateEvent(-1));
    }
}
