/*
 * Re-sends a request after a key refresh started by SecureResponseHandler finishes, or reports
 * onFailure(0, 0, "") to the caller's listener if the refresh failed.
 */
package com.jb.safebox.util;

import com.jb.safebox.account.security.ResultCallback;
import com.jb.utils.http.HttpCallback;

class KeyUpdateRetryCallback implements ResultCallback {
    final SecureResponseHandler owner;
    final HttpCallback handler;

    KeyUpdateRetryCallback(SecureResponseHandler owner, HttpCallback handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            // The handler passed back is the same SecureResponseHandler, so its retryCount carries
            // over to the resend.
            owner.owner.executeRequest(owner.params, handler);
        } else if (owner.params.listener != null) {
            owner.params.listener.onFailure(0, 0, "");
        }
    }
}
