package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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

    /** Set by payNextPurchase: the context that builds the flow's intent, the purchase token. */
    private Context payContext;
    private String payToken;

    /** The result that the last paid purchase flow hands the activity that started it. */
    private Intent paidResult;

    /**
     * Every purchase flow ends at once as cancelled by the user, unless a test called
     * payNextPurchase: that flow starts (its buy intent) and ends paid, with the user owning the
     * subscription.
     */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        if (payToken == null) {
            result.putInt(BillingService.RESPONSE_CODE, BillingService.RESULT_USER_CANCELED);
            return result;
        }
        String data = add(packageName, sku, developerPayload, payToken);
        paidResult = new Intent().putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK)
                .putExtra(BillingService.INAPP_PURCHASE_DATA, data)
                .putExtra(BillingService.INAPP_DATA_SIGNATURE, "");
        Intent flow = new Intent("com.android.vending.billing.PURCHASE").setPackage(BillingService.PLAY_PACKAGE);
        result.putInt(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
        result.putParcelable(BillingService.BUY_INTENT,
                PendingIntent.getActivity(payContext, 0, flow, PendingIntent.FLAG_IMMUTABLE));
        payContext = null;
        payToken = null;
        return result;
    }

    /**
     * For tests only: the next purchase flow ends paid with the token; the test hands the
     * activity that started it the flow's result (paidResult) as Play would.
     */
    public synchronized void payNextPurchase(Context context, String token) {
        payContext = context;
        payToken = token;
    }

    public synchronized Intent paidResult() {
        return paidResult;
    }

    /** True when the user owns a paid subscription to sku with this token (what the server asks Play). */
    public synchronized boolean owns(String packageName, String sku, String token) {
        try {
            for (String data : purchaseData) {
                JSONObject json = new JSONObject(data);
                if (json.getString("packageName").equals(packageName) && json.getString("productId").equals(sku)
                        && json.getString("purchaseToken").equals(token) && json.getInt("purchaseState") == 0) {
                    return true;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return false;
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
        add(packageName, sku, "", token);
    }

    private String add(String packageName, String sku, String developerPayload, String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + token);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
            json.put("autoRenewing", true);
            purchaseData.add(json.toString());
            signatures.add("");
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
