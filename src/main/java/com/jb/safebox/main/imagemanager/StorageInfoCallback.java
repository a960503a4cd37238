/*
 * Receives the cloud storage profile and stores its file-count and size limits both on
 * CloudImageManager and in preferences under fixed keys.
 */
package com.jb.safebox.main.imagemanager;

import com.jb.safebox.amazon.UserProfileManager;
import com.jb.safebox.amazon.filetree.StorageInfo;
import com.jb.utils.LogUtil;
import com.jb.utils.PreferenceHelper;

class StorageInfoCallback implements UserProfileManager.ProfileCallback
{
    final CloudImageManager owner;

    StorageInfoCallback(CloudImageManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onProfileLoaded(StorageInfo info)
    {
        // A null profile leaves the previous limits unchanged.
        if(info != null)
        {
            LogUtil.logDebug("fetchStorageData:   bean: " + info.fileCount + ",  " + info.capacityMb);
            owner.cloudCountLimit = info.fileCount;
            // Converts megabytes to bytes in long arithmetic. For example, 2048 MB gives 2048 *
            // 1048576 = 2,147,483,648, which would overflow an int.
            owner.cloudSizeLimit = info.capacityMb * 1024L * 1024L;
            LogUtil.logDebug("fetchStorageData:   " + owner.cloudCountLimit + ",  " + owner.cloudSizeLimit);
            PreferenceHelper.getInstance("default_preference_file").putLong("image_cloud_storage_count_limit", owner.cloudCountLimit);
            PreferenceHelper.getInstance("default_preference_file").putLong("image_cloud_storage_size_limit", owner.cloudSizeLimit);
        }
    }
}
