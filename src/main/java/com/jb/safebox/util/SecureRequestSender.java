/*
 * Sends form POST requests that need a shared secret. If none is held yet, it runs a key exchange
 * first and sends from the exchange's callback; otherwise it sends at once. Each send wraps its
 * arguments in RequestParams and attaches a SecureResponseHandler, which decrypts the reply and
 * may refresh the key and call executeRequest again with the same RequestParams.
 */
package com.jb.safebox.util;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.account.security.KeyExchangeBase;
import com.jb.utils.http.HttpCallback;
import com.jb.utils.http.HttpUtils;

import java.util.HashMap;

/**
 * 封装所有需要密钥才能使用的http请求.
 */
public class SecureRequestSender {
    KeyExchangeBase securityManager;

    public SecureRequestSender(KeyExchangeBase keyExchangeBase) {
        securityManager = keyExchangeBase;
    }

    public void sendRequest(HashMap params, String url, HttpCallback listener,
            String... extraParams) {
        if (securityManager.hasSecret()) {
            doSendRequest(params, url, listener, extraParams);
        } else {
            // Nothing is posted here; KeyReadyRequestCallback calls doSendRequest only if the
            // exchange succeeds.
            securityManager.exchangeInBackground(new KeyReadyRequestCallback(this, params, url,
                    listener, extraParams));
        }
    }

    final void doSendRequest(HashMap params, String url, HttpCallback listener,
            String... extraParams) {
        RequestParams requestParams = new RequestParams(securityManager);
        requestParams.listener = listener;
        requestParams.url = url;
        // The caller's map is stored as is; buildParams copies it before any encryption.
        requestParams.params = params;
        requestParams.extraParams = extraParams;

        executeRequest(requestParams, createResponseHandler(requestParams));
    }

    private HttpCallback createResponseHandler(RequestParams params) {
        return new SecureResponseHandler(this, params);
    }

    void executeRequest(RequestParams params, HttpCallback handler) {
        // buildParams runs on every call, so a resend after a key refresh posts fields encrypted
        // again under the current key.
        HttpUtils.postForm(LauncherApplication.getInstance(), params.url, params.buildParams(), handler);
    }
}
