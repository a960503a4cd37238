package com.jb.safebox.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Looks up the device's Google account name through AccountManager.
 */
public class GoogleAccountUtil {
    
    /**
     * @param context The context.
     * @return name of Google account configured on the device with a null default value
     */
    public static String getGoogleAccountName(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account googleAccount = findGoogleAccount(accountManager);

        // This can be null if the account does not exist 
        return (googleAccount == null ? null : googleAccount.name);
    }
    
    /**
     * If there are Google accounts, we pick the first one.
     * 
     * @param accountManager The account manager.
     * @return a Google account or null if it does not exist
     */
    private static Account findGoogleAccount(AccountManager accountManager) {
        // If several accounts exist, only the first one returned is used.
        Account[] accounts = accountManager.getAccountsByType("com.google");

        return (accounts.length > 0 ? accounts[0] : null);
    }
}
