/*
 * Holds one secure POST request's URL, plain form fields, names of fields to encrypt and listener,
 * and builds the form that is actually sent.
 */
package com.jb.safebox.util;

import com.jb.safebox.account.security.KeyExchangeBase;
import com.jb.utils.http.HttpCallback;

import java.util.HashMap;

class RequestParams {
    KeyExchangeBase securityManager;
    public String url;

    public String[] extraParams;
    public HttpCallback listener;
    public HashMap params = new HashMap();

    public RequestParams(KeyExchangeBase securityManager) {
        this.securityManager = securityManager;
    }

    public HashMap buildParams() {
        HashMap hash = new HashMap();
        // encryptFields is handed a copy, so whatever it changes never touches params, and a later
        // rebuild starts again from the plain fields.
        hash.putAll(params);

        securityManager.encryptFields(hash, extraParams);
        return hash;
    }
}
