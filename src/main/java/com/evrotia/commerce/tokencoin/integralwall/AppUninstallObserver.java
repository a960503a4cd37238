/*
 * Reacts only to uninstalls; installs and updates are ignored. The package is recorded in the
 * record table, so isNotInstalled turns false and later filtering drops its ad. Its bean is
 * removed from the loaded list and every listener is notified.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.observer.AppChangeObserver;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;

class AppUninstallObserver implements AppChangeObserver.AppChangeListener {
    final AppAdsDataManager owner;

    AppUninstallObserver(AppAdsDataManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAppInstalled(String pkg) {

    }

    @Override
    public void onAppUninstalled(String pkg) {
        LogUtils.d(AppAdsDataManager.TAG, "onAppUninstalled:" + pkg);
        owner.database.put(pkg, "true");
        if (owner.adInfoList != null) {
            AppAdDataBean bean = owner.findBeanByPackage(pkg, owner.adInfoList);
            if (bean != null) {
                owner.adInfoList.remove(bean);
                owner.notifyListeners(owner.adInfoList);
            }
        }
    }

    @Override
    public void onAppUpdated(String pkg) {

    }
}
