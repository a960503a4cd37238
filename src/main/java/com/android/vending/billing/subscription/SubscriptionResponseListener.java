/*
 * Turns an HTTP reply into a subscription state on the SubscriptionChecker it was built with. A
 * body naming one of two fixed subscription ids means subscribed. Otherwise a stored purchase, if
 * any, is sent for verification with a SubscriptionFallbackListener and counts as subscribed, and
 * no purchase means not subscribed.
 */
package com.android.vending.billing.subscription;

import com.android.vending.billing.utils.Purchase;
import com.jb.utils.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SubscriptionResponseListener implements HttpCallback {

	final SubscriptionChecker checker;

	SubscriptionResponseListener(final SubscriptionChecker cker) {
		checker = cker;
	}

	@Override
	public void onSuccess(String result) {
		try {
			final JSONObject body = new JSONObject(result);
			// optString gives an empty string when the key is absent, so the comparisons never see
			// null.
			final String newSkuId = body.optString("subscriptionId");
			if(newSkuId.equals("com.jb.safebox.vip.subs.monthly") || newSkuId.equals("com.jb.safebox.vip.subs.yearly.discount")) {
				checker.setSubscribed(true);
			} else {
				final Purchase purchase = BillingHelper.getInstance(checker.context).getPurchase();
				if(purchase != null) {
					SubscriptionVerifier.verify(purchase, checker.accessToken, new SubscriptionFallbackListener(checker));
					checker.setSubscribed(true);
				} else {
					checker.setSubscribed(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set even after a JSON parse error; onFailure leaves it untouched.
		checker.lastCheckTime = System.currentTimeMillis();
	}

	@Override
	public void onFailure(int arg0, int arg1, String arg2) {
	}

}
