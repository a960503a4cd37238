package com.jb.safebox.amazon.network;

import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.amazonaws.services.securitytoken.model.AssumeRoleWithWebIdentityRequest;
import com.amazonaws.services.securitytoken.model.Credentials;
import com.jb.safebox.LauncherApplication;
import com.jb.utils.NetworkUtils;

class TokenCheckTask implements Runnable {
    final AWSTransferService service;
    final String token;
    final AWSTransferService.ResultCallback callback;
    /**
     * The session credentials the check got; SuccessNotifier hands them to the service.
     */
    AWSSessionCredentials credentials;

    TokenCheckTask(AWSTransferService service, String token, AWSTransferService.ResultCallback callback) {
        this.service = service;
        this.token = token;
        this.callback = callback;
    }

    /**
     * Checks that STS accepts the token and keeps the fresh session credentials it returns, so
     * the clients never go on with expired ones. Any exception, whether from the network or a
     * rejection, counts as failure. Exactly one notifier is posted.
     */
    @Override
    public void run() {
        AWSSecurityTokenService stsClient = new AWSSecurityTokenServiceClient(new AnonymousAWSCredentials());
        stsClient.setEndpoint(NetworkUtils.serverUrl(AWSTransferService.STS_ENDPOINT));
        AssumeRoleWithWebIdentityRequest assumeRoleWithWebIdentityRequest = new AssumeRoleWithWebIdentityRequest();
        String roleArn = "arn:aws:iam::000000000000:role/Cognito_GOSafeboxAuth_Role";
        assumeRoleWithWebIdentityRequest.setRoleArn(roleArn);
        assumeRoleWithWebIdentityRequest.setWebIdentityToken(token);
        assumeRoleWithWebIdentityRequest.setRoleSessionName("appSession");
        try {
            Credentials result = stsClient.assumeRoleWithWebIdentity(assumeRoleWithWebIdentityRequest)
                    .getCredentials();
            credentials = new BasicSessionCredentials(result.getAccessKeyId(),
                    result.getSecretAccessKey(), result.getSessionToken());
        } catch (Exception e) {
            LauncherApplication.post(new FailureNotifier(this));
            return;
        }
        LauncherApplication.post(new SuccessNotifier(this));
    }
}
