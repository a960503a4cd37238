package com.jb.safebox.amazon.network;

import com.jb.safebox.account.AccountManager2;

class ServiceStartCallback implements AWSTransferService.ResultCallback {
    final AWSTransferService service;

    ServiceStartCallback(AWSTransferService service){
        this.service = service;
    }

    /**
     * On success the clients already hold the fresh credentials of the check and the queue runs. On failure the account is
     * verified before new credentials are fetched.
     */
    @Override
    public void onResult(boolean result) {
        if (result) {
            service.credentialsPending = false;

            service.processPendingIntents();
        } else {

            AccountManager2.verifyAccount(new SessionCallback(this));
        }
    }
}
