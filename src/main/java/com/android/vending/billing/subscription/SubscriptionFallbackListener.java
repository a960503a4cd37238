/*
 * HTTP callback handed to SubscriptionVerifier as a fallback: a successful response marks the
 * shared SubscriptionChecker subscribed; a failure changes nothing.
 */
package com.android.vending.billing.subscription;

import com.jb.utils.http.HttpCallback;

public class SubscriptionFallbackListener implements HttpCallback {

	final SubscriptionChecker checker;

	public SubscriptionFallbackListener(final SubscriptionChecker cker) {
		checker = cker;
	}

	@Override
	public void onSuccess(String result) {
		checker.setSubscribed(true);
	}

	@Override
	public void onFailure(int arg0, int arg1, String arg2) {
	}

}
