/*
 * Stores the server's profile reply encrypted under the preference key that ProfileLoadTask reads,
 * and saves the earliest time UserProfileManager.refreshProfile may fetch again.
 */
package com.jb.safebox.amazon;

import android.content.Context;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.http.HttpCallback;

final class ProfileFetchCallback implements HttpCallback {
	@Override
	public void onSuccess(String result) {
		Context context = LauncherApplication.getInstance();
		String profile = CryptUtil.getInstance(context).encryptToString(result);
		PreferenceHelper.getInstance("default_preference_file")
				.put("aws_user_profile_with_eight_type", profile);
		// 86400000 ms is 24 hours, so after a successful fetch no new request is made for a day.
		long nextRefreshTime = System.currentTimeMillis() + 86400000L;
		UserProfileManager.saveRefreshTime(nextRefreshTime);
	}

	@Override
	public void onFailure(int errorType, int errorCode, String errorMessage) {
		// 60000 ms is one minute, so after a failure another attempt is allowed a minute later.
		long nextRefreshTime = System.currentTimeMillis() + 60000L;
		UserProfileManager.saveRefreshTime(nextRefreshTime);
	}
}
