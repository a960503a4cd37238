/*
 * Final step of a new-user login. NewUserLoginSuccessPrepRunnable posts it to the layout, and it
 * reads the dataKey, password and account that the prep runnable carries. It re-keys saved URL
 * accounts, replaces the keys, clears the customer key, uploads and selects the account, encrypts
 * pending images and ends loading. It then syncs passwords, loads the trial VIP unless the entry
 * is "4", and tracks login_succ.
 */
package com.jb.safebox.account.login;

import com.jb.safebox.EventMessages;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.password.PasswordSync;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.vip.VipManager;

import org.greenrobot.eventbus.EventBus;

class NewUserLoginSuccessRunnable implements Runnable {
    final NewUserLoginSuccessPrepRunnable owner;

    NewUserLoginSuccessRunnable(NewUserLoginSuccessPrepRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Saved URL accounts are re-keyed for this account before its keys are replaced.
        UrlAccountHelper.changeKeyForAll(owner.dataKey);
        AccountManager2.replaceKeys(owner.dataKey, owner.password);
        AppDataManager.getInstance().getAccountManager().setCustomerKey(null);
        AppDataManager.getInstance().getAccountManager().uploadAccountInfo(owner.accountInfo);
        AccountManager2.clearCustomerKeyCrash();
        EventBus.getDefault().post(new EventMessages.AccountSelectedEvent(owner.accountInfo));
        ImageTaskQueue.encryptUnencryptedImages();
        EventBus.getDefault().post(new EventMessages.SwitchEvent(false));

        PasswordSync.syncAll(owner.layout.getContext());
        // Only the trial VIP load depends on the entry. Password sync and tracking run for every
        // entry.
        if (!"4".equals(owner.layout.entry)) {
            VipManager.getInstance(owner.layout.getContext()).loadTrialVip();
        }
        // The last flag is "0" for this new-user path. OldUserLoginResultCallback tracks the
        // old-user login with "1".
        StatisticsManager.getInstance().trackCodeEvent("login_succ", "", "", owner.layout.entry, "0");
    }
}
