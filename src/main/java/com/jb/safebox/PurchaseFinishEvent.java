package com.jb.safebox;

import com.android.vending.billing.utils.Purchase;

/**
 * Event carrying a finished purchase on to SubscriptionChecker.
 */
public class PurchaseFinishEvent {

	public PurchaseFinishEvent(Purchase purchase) {
		this.purchase = purchase;
	}

	public Purchase purchase;
}
