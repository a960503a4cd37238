/*
 * Final step of an existing user's login. OldUserLoginSuccessPrepRunnable posts it, and it reads
 * dataKey and password from that prep runnable but takes the account and entry from the layout. It
 * re-keys URL accounts, replaces the keys, clears the customer key, uploads and selects the
 * account, encrypts pending images, ends loading, syncs passwords, and loads the trial VIP unless
 * the entry is "4".
 */
package com.jb.safebox.account.login;

import com.jb.safebox.EventMessages;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.password.PasswordSync;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.vip.VipManager;

import org.greenrobot.eventbus.EventBus;

class OldUserLoginSuccessRunnable implements Runnable {
    final OldUserLoginSuccessPrepRunnable owner;

    OldUserLoginSuccessRunnable(OldUserLoginSuccessPrepRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UrlAccountHelper.changeKeyForAll(owner.dataKey);
        AccountManager2.replaceKeys(owner.dataKey, owner.password);
        AppDataManager.getInstance().getAccountManager().setCustomerKey(null);
        // layout.account is read when this step runs, so it reflects the layout's account at that
        // moment.
        AppDataManager.getInstance().getAccountManager().uploadAccountInfo(owner.layout.account);
        AccountManager2.clearCustomerKeyCrash();
        EventBus.getDefault().post(new EventMessages.AccountSelectedEvent(owner.layout.account));
        ImageTaskQueue.encryptUnencryptedImages();
        EventBus.getDefault().post(new EventMessages.SwitchEvent(false));

        // No login_succ event is tracked here, because OldUserLoginResultCallback already records
        // it with flag "1" before this step is posted.
        PasswordSync.syncAll(owner.layout.getContext());
        if (!"4".equals(owner.layout.entry)) {
            VipManager.getInstance(owner.layout.getContext()).loadTrialVip();
        }
    }
}
