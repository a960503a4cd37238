package com.jb.safebox.util;

import android.content.Context;

import com.jb.safebox.account.db.AccountStore;
import com.jb.safebox.db.AppDataManager;

/**
 * The e-mail address last used to log in: the one of the account the account store holds.
 */
public class LastEmailStore {

    /**
     * Null when no account was ever logged in on this device or the stores are not set up yet.
     */
    public static String getLastEmail(Context context) {
        AccountStore store = AppDataManager.getInstance().getAccountManager();
        return store == null ? null : store.getEmail();
    }
}
