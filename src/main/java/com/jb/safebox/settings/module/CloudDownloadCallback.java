package com.jb.safebox.settings.module;

import com.jb.safebox.amazon.UserProfileManager;
import com.jb.safebox.amazon.filetree.StorageInfo;

class CloudDownloadCallback implements UserProfileManager.ProfileCallback {
    final SettingCloudActivity activity;
    final long startTime;

    CloudDownloadCallback(final SettingCloudActivity activity, final long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onProfileLoaded(final StorageInfo info) {
        // A null info posts nothing, so the state text stays unchanged.
        if (null != info) {
            // Shifting left by 10 multiplies by 1024, e.g. 5 becomes 5120.
            final int size = info.capacityMb << 10;
            (activity.stateText).post(new BackupCompleteRunnable(this, size));
        }
    }
}
