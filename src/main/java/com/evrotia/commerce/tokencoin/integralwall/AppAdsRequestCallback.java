/*
 * Completion handler for one request from loadAppAdsData, holding that call's position, cache
 * permission, caller and needCallback flag. On success it filters the server list, stores it with
 * its load time and position, and delivers it to the caller and then to every other listener. On
 * failure it substitutes the cached ads, or reports only the error code when needCallback is
 * false.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import com.evrotia.commerce.tokencoin.request.AppAdsRequester;

import java.util.List;

class AppAdsRequestCallback implements AppAdsRequester.AppAdsRequestListener {
    final AppAdsDataManager owner;
    final int advPosId;
    final boolean useCache;
    final AppAdsDataManager.AppAdsListener listener;
    final boolean needCallback;

    AppAdsRequestCallback(AppAdsDataManager owner, int advPosId, boolean useCache, AppAdsDataManager.AppAdsListener listener, boolean needCallback) {
        this.owner = owner;
        this.advPosId = advPosId;
        this.useCache = useCache;
        this.listener = listener;
        this.needCallback = needCallback;
    }

    @Override
    public void onAppAdsRequestStart() {

    }

    @Override
    public void onAppAdsRequestSuccess(List adInfoList) {
        AppAdsDataManager.logAdInfos(AppAdsDataManager.TAG, "AppAdsDataManager::onAppAdsRequestSuccess-->过滤前<>", advPosId, adInfoList);

        // The list is stored already filtered.
        owner.filterList(adInfoList);

        owner.adInfoList = adInfoList;
        owner.lastLoadTime = System.currentTimeMillis();
        owner.advPosId = advPosId;

        AppAdsDataManager.logAdInfos(AppAdsDataManager.TAG, "AppAdsDataManager::onAppAdsRequestSuccess-->过滤后<>", advPosId, adInfoList);

        // Fresh from the server, not from the cache.
        owner.fromCache = false;
        owner.loadFailed = false;

        owner.notifyListener(owner.fromCache, listener, owner.adInfoList);
        // The caller is also in listeners and was served one line above, so it is excluded here.
        owner.notifyListenersExcept(owner.adInfoList, listener);
    }

    @Override
    public void onAppAdsRequestFail(int errCode) {
        if (needCallback) {
            // Falls back to the cached ads, filtered like fresh ones, when the caller allows the
            // cache. Zero lastLoadTime and loadFailed force a new request on the next load.
            List cachedList = useCache ? AppAdsRequester.getCachedAppAds(owner.context) : null;
            owner.filterList(cachedList);
            owner.adInfoList = cachedList;
            owner.lastLoadTime = 0;
            owner.fromCache = cachedList != null;
            owner.loadFailed = true;

            owner.notifyListener(owner.fromCache, listener, owner.adInfoList);
            owner.notifyListenersExcept(owner.adInfoList, listener);
        } else {
            // Nothing is stored on this path, so the manager's list and flags keep their previous
            // values.
            listener.onAppAdsRequestFail(errCode);
        }
    }
}
