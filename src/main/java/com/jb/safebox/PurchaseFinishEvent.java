package com.jb.safebox;

import com.android.vending.billing.utils.j;

/**
 * Event carrying a finished purchase on to k.a.
 */
public class PurchaseFinishEvent {

	public PurchaseFinishEvent(j purchase) {
		this.purchase = purchase;
	}

	public j purchase;
}
