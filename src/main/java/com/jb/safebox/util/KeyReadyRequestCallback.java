/*
 * Resumes a request that SecureRequestSender put off until a key exchange finished. It holds the
 * original arguments and, when the exchange reports back, either sends the request or reports
 * failure to the caller.
 */
package com.jb.safebox.util;

import com.jb.safebox.account.security.ResultCallback;
import com.jb.utils.http.HttpCallback;

import java.util.HashMap;

class KeyReadyRequestCallback implements ResultCallback {
    final SecureRequestSender owner;
    final HashMap paramMap;
    final String url;
    final HttpCallback listener;
    final String[] extraParams;

    KeyReadyRequestCallback(SecureRequestSender owner, HashMap paramMap, String url,
            HttpCallback listener,
            String[] extraParams) {

        this.owner = owner;
        this.paramMap = paramMap;
        this.url = url;
        this.listener = listener;
        this.extraParams = extraParams;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            owner.doSendRequest(paramMap, url, listener, extraParams);
        } else if (listener != null) {
            // A failed exchange reaches the caller as onFailure(-1, -1, ""), and no request is
            // sent; with a null listener nothing is reported.
            listener.onFailure(-1, -1, "");
        }
    }
}
