/*
 * Entry point for the user profile. fetchProfile loads the cached or default profile through
 * ProfileLoadTask and reports it as StorageInfo. refreshProfile downloads a new one with
 * AmazonApi.getServices, and ProfileFetchCallback then saves both the data and the next allowed
 * refresh time. The refresh time is kept in the shared preference file, where saveRefreshTime
 * writes it and refreshProfile reads it.
 */
package com.jb.safebox.amazon;

import android.content.Context;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.safebox.amazon.filetree.StorageInfo;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.TaskRunner;

public class UserProfileManager {
	private static void fetchProfileAsync(Context context, ProfileCallback callback) {
		TaskRunner.execute(new ProfileLoadTask(context, callback));
	}

	public static void fetchProfile(ProfileCallback callback) {
		fetchProfileAsync(LauncherApplication.getInstance(), callback);
	}

	/**
	 * Does nothing when no account is signed in, or before the saved next refresh time.
	 */
	public static void refreshProfile() {
		if (AccountManager2.currentAccount() != null) {
			// A never-saved time defaults to 0, which is always in the past, so the first call
			// with an account fetches.
			long nextRefreshTime = getRefreshTime();
			if (nextRefreshTime > System.currentTimeMillis()) {
				return;
			}
			AmazonApi.getServices(new ProfileFetchCallback());
		}
	}

	static void saveRefreshTime(long timestamp) {
		PreferenceHelper.getInstance("default_preference_file")
				.put("aws_user_profile_refresh_time", timestamp);
	}

	/**
	 * Returns the default 0 when no refresh time has been saved yet.
	 */
	private static Long getRefreshTime() {
		return PreferenceHelper.getInstance("default_preference_file")
				.get("aws_user_profile_refresh_time", new Long[]{Long.valueOf(0L)});
	}

	/**
	 * Implemented by fetchProfile callers; ProfileDeliverTask invokes it with the loaded profile
	 * and VIP state.
	 */
	public interface ProfileCallback {
		void onProfileLoaded(StorageInfo storageInfo);
	}
}
