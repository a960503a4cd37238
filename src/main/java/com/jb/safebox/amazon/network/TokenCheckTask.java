package com.jb.safebox.amazon.network;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.amazonaws.services.securitytoken.model.AssumeRoleWithWebIdentityRequest;
import com.jb.safebox.LauncherApplication;

class TokenCheckTask implements Runnable {
    final AWSTransferService service;
    final String token;
    final AWSTransferService.ResultCallback callback;

    TokenCheckTask(AWSTransferService service, String token, AWSTransferService.ResultCallback callback) {
        this.service = service;
        this.token = token;
        this.callback = callback;
    }

    /**
     * Only checks that STS accepts the token. The returned credentials are discarded and the
     * current clients stay. Any exception, whether from the network or a rejection, counts as
     * failure. Exactly one notifier is posted.
     */
    @Override
    public void run() {
        AWSSecurityTokenService stsClient = new AWSSecurityTokenServiceClient(new AnonymousAWSCredentials());
        AssumeRoleWithWebIdentityRequest assumeRoleWithWebIdentityRequest = new AssumeRoleWithWebIdentityRequest();
        String roleArn = "arn:aws:iam::000000000000:role/Cognito_GOSafeboxAuth_Role";
        assumeRoleWithWebIdentityRequest.setRoleArn(roleArn);
        assumeRoleWithWebIdentityRequest.setWebIdentityToken(token);
        assumeRoleWithWebIdentityRequest.setRoleSessionName("appSession");
        try {
            stsClient.assumeRoleWithWebIdentity(assumeRoleWithWebIdentityRequest);
        } catch (Exception e) {
            LauncherApplication.post(new FailureNotifier(this));
            return;
        }
        LauncherApplication.post(new SuccessNotifier(this));
    }
}
