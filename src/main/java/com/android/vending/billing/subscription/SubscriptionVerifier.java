/*
 * Builds a form from a purchase's product id, token, order id, signed JSON and signature, plus the
 * account's access token and package name, and posts it to the server's verify address; the answer
 * goes on to an optional callback, and a failure is also logged.
 */
package com.android.vending.billing.subscription;

import com.android.vending.billing.utils.Purchase;
import com.jb.utils.BaseApplication;
import com.jb.utils.LogUtil;
import com.jb.utils.NetworkUtils;
import com.jb.utils.http.HttpCallback;
import com.jb.utils.http.HttpUtils;

import java.util.HashMap;

/**
 * Reports a Play subscription purchase to the VIP server, which checks it with Play and gives the
 * account its subscription.
 */
public class SubscriptionVerifier {
    private static final String TAG = "SubscriptionVerifier";

    static final String VERIFY_URL = "https://vip.example/api/v1/subscription/verify";

    public static void verify(Purchase purchase, String accessToken) {
        // With a null callback the server's answer is dropped; only a failure still leaves a log
        // line.
        verify(purchase, accessToken, null);
    }

    /**
     * Sends the signed purchase with the account's access token; the callback (may be null) gets
     * the server's answer.
     */
    public static void verify(final Purchase purchase, String accessToken, final HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a null token into the text "null", so this form value is never
        // null; the signature gets the same treatment.
        params.put("access_token", String.valueOf(accessToken));
        params.put("package_name", BaseApplication.getInstance().getPackageName());
        params.put("subscription_id", purchase.getSku());
        params.put("purchase_token", purchase.getToken());
        params.put("order_id", purchase.getOrderId());
        // The JSON text exactly as the billing service returned it, which is what the signature
        // covers.
        params.put("signed_data", purchase.getOriginalJson());
        params.put("signature", String.valueOf(purchase.getSignature()));
        HttpUtils.postForm(BaseApplication.getInstance(), NetworkUtils.serverUrl(VERIFY_URL), params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(int status, int reason, String description) {
                        LogUtil.logWithTag(TAG, "report of " + purchase.getSku() + " failed: "
                                + status + " " + description);
                        if (callback != null) {
                            callback.onFailure(status, reason, description);
                        }
                    }
                });
    }
}
