/*
 * Continues the credential refresh once account verification answers. With a verified, current
 * account it reloads the token and prefix into the service and starts a CredentialsTask, whose
 * completion clears the pending flag and drains the queue. In every other case it only clears the
 * pending flag, so queued intents wait for the next start command.
 */
package com.jb.safebox.amazon.network;

import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;

class SessionCallback implements AccountManager2.BooleanCallback {
    final ServiceStartCallback startCallback;

    SessionCallback(ServiceStartCallback startCallback) {
        this.startCallback = startCallback;

    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            AccountEntity account = AccountManager2.currentAccount();

            if (account != null) {
                startCallback.service.identityToken = account.token;
                startCallback.service.userPrefix = account.identityId;
                // The prefix is updated before the task starts, so keys built after the queue
                // drains use the reloaded account.
                startCallback.service.new CredentialsTask().execute(new String[]{startCallback.service.identityToken});

            } else {
                startCallback.service.credentialsPending = false;

            }

        } else {
            startCallback.service.credentialsPending = false;
        }
    }
}
