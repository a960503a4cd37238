/*
 * Shows the error toast for a failed new-user login request. NewUserLoginCallback.onFailure posts
 * it to the layout, so the toast is shown from the view's queue rather than from the HTTP
 * callback.
 */
package com.jb.safebox.account.login;

import com.jb.safebox.R;
import com.jb.utils.ToastUtils;

class LoginErrorToastRunnable implements Runnable {
    final NewUserLoginCallback owner;
    final int statusCode;

    LoginErrorToastRunnable(NewUserLoginCallback owner, int statusCode) {
        this.owner = owner;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        if (statusCode == 10004) {
            // 登录账号为新账号时，登录的时候，返回错误码 10004 为密码错误
            ToastUtils.show(R.string.login_wrong_password);
        } else {
            // Any other status code shows the connection-failed message.
            ToastUtils.show(R.string.webview_error_no_network_connect_failed);
        }
    }
}
