package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service (in-app billing version 3), for runs without Play.
 * It answers unpaid: the user owns no subscription, and every purchase flow ends as cancelled by
 * the user, so nothing is ever bought through it. Only a test's own call to addPurchase gives the
 * user a subscription.
 *
 * The host hands it to the app as the service bound for BillingService.BIND_ACTION in
 * BillingService.PLAY_PACKAGE (under Robolectric: ShadowApplication
 * setComponentNameAndServiceForBindServiceForIntent).
 */
public class BillingServiceStandIn extends BillingService.Stub {

    private final ArrayList<String> purchaseData = new ArrayList<String>();

    private final ArrayList<String> signatures = new ArrayList<String>();

    /**
     * Every purchase flow ends at once as cancelled by the user.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        result.putInt(BillingService.RESPONSE_CODE, BillingService.RESULT_USER_CANCELED);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle result = new Bundle();
        result.putInt(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
        result.putStringArrayList(BillingService.INAPP_PURCHASE_DATA_LIST,
                new ArrayList<String>(purchaseData));
        result.putStringArrayList(BillingService.INAPP_DATA_SIGNATURE_LIST,
                new ArrayList<String>(signatures));
        return result;
    }

    /**
     * For tests only: makes the user own a paid subscription to sku, as Play would report it.
     */
    public synchronized void addPurchase(String packageName, String sku, String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + token);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", "");
            json.put("purchaseToken", token);
            json.put("autoRenewing", true);
            purchaseData.add(json.toString());
            signatures.add("");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
