package com.sytadex.go.feedback.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * How the user may be reached about a report.
 */
public final class UserInfo
{
	/**
	 * The e-mail of the device's first Google account, or "" when there is none or the app may
	 * not see it.
	 */
	public static String getUserContact(Context context)
	{
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts != null && accounts.length > 0) {
				return accounts[0].name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
