/*
 * Reports a register-code request as an EnabledEvent: true for any successful reply, whatever its
 * body, and false on HTTP failure.
 */
package com.jb.safebox.account;

import com.jb.safebox.EventMessages;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;

final class AccountEventCallback implements HttpCallback {
    @Override
    public void onSuccess(String data) {
        EventBus.getDefault().post(new EventMessages.EnabledEvent(true));
    }

    @Override
    public void onFailure(int httpCode, int networkCode, String error) {
        EventBus.getDefault().post(new EventMessages.EnabledEvent(false));
    }
}
