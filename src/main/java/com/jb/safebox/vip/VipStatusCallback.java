/*
 * Applies the profile response from VipManager.refreshVipStatus. It sets the manager's vip state,
 * re-verifies any owned Play subscription when the state is not 1, sets the next refresh time and
 * reports to the optional caller.
 */
package com.jb.safebox.vip;

import com.android.vending.billing.subscription.BillingHelper;
import com.android.vending.billing.subscription.SubscriptionChecker;
import com.android.vending.billing.subscription.SubscriptionFallbackListener;
import com.android.vending.billing.subscription.SubscriptionVerifier;
import com.android.vending.billing.utils.Purchase;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.http.HttpCallback;

class VipStatusCallback implements HttpCallback {
    final VipManager manager;
    final String accountId;
    final AccountManager2.CredentialCallback callback;

    VipStatusCallback(
            final VipManager manager,
            final String accountId,
            final AccountManager2.CredentialCallback callback) {
        this.manager = manager;
        this.accountId = accountId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final String jsonRes) {
        final int id = VipJsonParser.parseServiceId(jsonRes);
        // setVipState runs before the Play check, so listeners see the server's state even when a
        // verification follows.
        manager.setVipState(id);
        // When the server does not report state 1, a subscription owned on Play is reported to
        // the server with this account's token; the server's acceptance makes the user VIP.
        if (!VipJsonParser.isSubscribed(id)) {
            Purchase purchase = BillingHelper.getInstance(manager.context).getPurchase();
            if (purchase != null) {
                SubscriptionVerifier.verify(purchase, accountId,
                        new SubscriptionFallbackListener(SubscriptionChecker.getInstance(manager.context)));
            }
        }

        /** 1h */
        manager.expireTime = System.currentTimeMillis() + 3600000L;
        // On success the id is passed as text; for example, "0" comes back for a profile without
        // services or for unparseable json.
        if (null != callback) {
            callback.onResult(true, String.valueOf(id));
        }
    }

    @Override
    public void onFailure(int code, int subCode, String message) {
        if (null != callback) {
            callback.onResult(false, "");
        }
        // Failures throttle for 5 minutes (300000 ms) instead of the hour used on success, so
        // non-forced retries come sooner.
        manager.expireTime = System.currentTimeMillis() + 300000L;
    }
}
