/*
 * Mirrors preference changes into AccountManager's info. A gmail change is set directly. Account
 * id and integral changes go through applyAccountId and applyIntegral, which notify listeners only
 * when the value differs and never write back. Other keys are ignored, and the log line reads the
 * raw value from the whole preference map.
 */
package com.evrotia.commerce.tokencoin.account;

import android.content.SharedPreferences;

import com.jb.ga0.commerce.util.LogUtils;

class AccountPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final AccountManager manager;

	AccountPreferenceListener(AccountManager sdkManager) {
		this.manager = sdkManager;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (LogUtils.sIsLog) {
			LogUtils.d(
					"tokencoin",
					"[AccountManager] onSharedPreferenceChanged, key:" + key + ", value:"
							+ manager.prefs.getPreferences().getAll().get(key));
		}

		if ("INTEGRALWALL_USER_GMAIL".equals(key)) {
			String gmail = manager.prefs.getString("INTEGRALWALL_USER_GMAIL");
			manager.info.setGmail(gmail);

		} else if ("INTEGRALWALL_USER_ACCOUNT".equals(key)) {
			String id = manager.prefs.getString("INTEGRALWALL_USER_ACCOUNT");
			manager.applyAccountId(id);

		} else if ("user_integral".equals(key)) {
			int integral = manager.prefs.getInt("user_integral", 0);
			manager.applyIntegral(integral);

		}
	}
}
