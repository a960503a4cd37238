/*
 * HTTP callback for the new-user login request. Both outcomes first post SwitchEvent(false), the
 * same event the later login callbacks post when their work ends. Success continues with
 * layout.performLogin, and failure posts a LoginErrorToastRunnable carrying the status code.
 */
package com.jb.safebox.account.login;

import com.jb.safebox.EventMessages;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;

class NewUserLoginCallback implements HttpCallback {
    final NewUserLoginLayout layout;

    NewUserLoginCallback(NewUserLoginLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSuccess(String response) {
        EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
        layout.performLogin();
    }

    @Override
    public void onFailure(int statusCode, int httpCodeIfExit, String response) {
        EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
        // The toast is posted to the layout rather than shown directly, so it runs on the view's
        // message queue.
        layout.post(new LoginErrorToastRunnable(NewUserLoginCallback.this, statusCode));
    }
}
