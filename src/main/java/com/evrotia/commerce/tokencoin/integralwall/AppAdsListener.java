package com.evrotia.commerce.tokencoin.integralwall;

import java.util.List;

/**
 * What a screen hears of the offer wall's ad list. Calls may come from any thread.
 */
public interface AppAdsListener {

	/**
	 * A load has started.
	 */
	void onAdsLoading();

	/**
	 * The list this screen asked for; null or empty when there are no ads to show.
	 */
	void onAdsLoaded(List list);

	void onAdsLoadFailed(int code);

	/**
	 * The shared list changed later (an ad was done with, an app was installed or removed).
	 */
	void onAdsUpdated(List list);
}
