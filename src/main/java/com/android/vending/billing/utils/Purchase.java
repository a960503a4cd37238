/*
 * Parses the purchase JSON once, in the constructor, into final fields and keeps the raw text and
 * signature for reporting; invalid JSON throws JSONException, while a missing key gives an empty
 * string or 0.
 */
package com.android.vending.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the signed purchase JSON and its signature.
 */
public class Purchase {

    /**
     * purchaseState of a paid purchase (1 is cancelled, 2 refunded).
     */
    public static final int STATE_PURCHASED = 0;

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        // A missing purchaseState reads as 0, which equals STATE_PURCHASED.
        purchaseState = o.optInt("purchaseState");
        // An absent payload reads as "", so a purchase launched with the empty entry still matches
        // in handleActivityResult.
        developerPayload = o.optString("developerPayload");
        // Takes "token" when present, else "purchaseToken"; with neither, the token is empty and
        // handleActivityResult rejects it.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Shows the raw JSON but never the signature.
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
