package com.evrotia.commerce.tokencoin.integralwall;

import java.util.List;

/**
 * Lets a screen's AppAdsListener listen to AppAdsDataManager. Two bridges of the same screen are
 * equal, so the screen can be removed again with a new bridge.
 */
class AppAdsListenerBridge implements AppAdsDataManager.AppAdsListener {

	final AppAdsListener target;

	AppAdsListenerBridge(AppAdsListener target) {
		this.target = target;
	}

	@Override
	public void onAppAdsRequestStart() {
		target.onAdsLoading();
	}

	@Override
	public void onAppAdsRequestSuccess(List adInfoList) {
		target.onAdsLoaded(adInfoList);
	}

	@Override
	public void onAppAdsRequestFail(int errCode) {
		target.onAdsLoadFailed(errCode);
	}

	@Override
	public void onAdsLoaded(List list) {
		target.onAdsUpdated(list);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AppAdsListenerBridge && ((AppAdsListenerBridge) o).target == target;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(target);
	}
}
