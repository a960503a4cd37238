/*
 * A profile callback that, when storage info arrives, converts its capacity to KB and posts a
 * BackupCompleteRunnable to stateText so the views change on that view's UI thread; a null info
 * changes nothing.
 */
package com.jb.safebox.settings.module;

import com.jb.safebox.amazon.UserProfileManager;
import com.jb.safebox.amazon.filetree.StorageInfo;

class CloudDownloadCallback implements UserProfileManager.ProfileCallback {
    final SettingCloudActivity activity;
    final long usedSizeKb;

    CloudDownloadCallback(final SettingCloudActivity activity, final long usedSizeKb) {
        this.activity = activity;
        this.usedSizeKb = usedSizeKb;
    }

    @Override
    public void onProfileLoaded(final StorageInfo info) {
        if (null != info) {
            // Shifting left by 10 multiplies by 1024, so 5 MB becomes 5120 KB.
            final int capacityKb = info.capacityMb << 10;
            (activity.stateText).post(new BackupCompleteRunnable(this, capacityKb));
        }
    }
}
