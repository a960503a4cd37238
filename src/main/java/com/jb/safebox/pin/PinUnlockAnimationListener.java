/*
 * Runs when the pin unlock animation ends, finishing the unlock. It records a success event,
 * requests a statistics upload, and asks the billing helper to refresh purchases. It then opens
 * LauncherActivity with the VIP guide flag, finishes the pin screen, and checks the customer key
 * state through AccountManager2.
 */
package com.jb.safebox.pin;

import android.content.Intent;
import android.view.animation.Animation;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.view.AnimationEndListener;

class PinUnlockAnimationListener extends AnimationEndListener {

	final PinActivity activity;

	PinUnlockAnimationListener(PinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		StatisticsManager.getInstance().trackEvent("lock_succ", new String[]{"", "", "1"});
		StatisticsManager.getInstance()
				.uploadIfDue();

		com.android.vending.billing.subscription.BillingHelper.getInstance(activity).refreshPurchases();

		Intent intent = new Intent(activity,
				LauncherActivity.class);
		intent.putExtra("bundle_show_vip_guide", true);
		activity.startActivity(intent);
		activity.finish();
		AccountManager2.checkCustomerKeyCrash();
	}

}
