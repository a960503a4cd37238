/*
 * HTTP callback for the send-code request made while registering. Success passes input straight to
 * layout.registerWithPassword. Failure ends loading with SwitchEvent(false) and posts
 * NewUserSendCodeFailRunnable to the layout to show a toast.
 */
package com.jb.safebox.account.login;

import com.jb.safebox.EventMessages;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;

class NewUserSendCodeCallback implements HttpCallback {
    final NewUserRegisterLayout layout;
    final String input;

    NewUserSendCodeCallback(NewUserRegisterLayout layout, String input) {
        this.layout = layout;
        this.input = input;
    }

    @Override
    public void onSuccess(String response) {
        // No SwitchEvent(false) is posted here, so the loading state stays on while registration
        // continues.
        layout.registerWithPassword(input);
    }

    @Override
    public void onFailure(int statusCode, int httpCodeIfExit, String response) {
        EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
        layout.post(new NewUserSendCodeFailRunnable(NewUserSendCodeCallback.this));
    }
}
