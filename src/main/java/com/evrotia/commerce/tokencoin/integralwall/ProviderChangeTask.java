/*
 * Queued by the content observer: re-queries the changed ad-state rows with the change's selection
 * and merges them into the manager. Insert actions append rows; any other action updates states
 * already tracked.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import com.evrotia.commerce.tokencoin.database.TokenCoinProvider;

import java.util.ArrayList;

class ProviderChangeTask implements Runnable {
    final AppAdsContentObserver owner;
    final TokenCoinProvider.ChangeInfo info;

    ProviderChangeTask(AppAdsContentObserver owner, TokenCoinProvider.ChangeInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        ArrayList stateList = TokenCoinProvider.queryAppAdsStates(owner.owner.context, info.getSelection());
        if (info.getActionType() == TokenCoinProvider.ActionType.insert) {
            owner.owner.handleInsert(stateList);
        } else {
            owner.owner.handleUpdate(stateList);
        }
    }
}
