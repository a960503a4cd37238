/*
 * Alarm listener for a package's deferred pending action. When the delay has passed, it runs the
 * action through PendingActionTable and increments the state's pendingCount, so processPending
 * neither runs nor schedules the action again. It then writes the updated state to the provider.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import com.jb.ga0.commerce.util.CustomAlarm;
import com.evrotia.commerce.tokencoin.database.AppAdStateInfo;
import com.evrotia.commerce.tokencoin.database.TokenCoinProvider;
import com.evrotia.commerce.tokencoin.util.PendingActionTable;

class ActivateCountCallback implements CustomAlarm.OnAlarmListener {
    final AppAdsDataManager owner;
    final AppAdStateInfo appState;

    ActivateCountCallback(AppAdsDataManager owner, AppAdStateInfo appState) {
        this.owner = owner;
        this.appState = appState;
    }

    @Override
    public void onAlarm(int jobID) {
        PendingActionTable pendingActionTable = PendingActionTable.getInstance(owner.context);
        pendingActionTable.execute(appState.packageName);
        appState.pendingCount++;
        TokenCoinProvider.updateAppAdsState(owner.context, appState);
    }
}
