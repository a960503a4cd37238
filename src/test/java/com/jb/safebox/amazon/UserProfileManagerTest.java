/*
 * Checks that signing in fetches the user's profile from the server, and that both the cloud
 * settings page and the image cloud sync use its limits rather than built-in ones. The test waits
 * for the stored profile preference and opens SettingCloudActivity. It posts a PurchaseEvent to
 * refresh the page and waits for the size text to end in "/100.0 MB". It then runs syncCloud,
 * which must store a 100 MB size limit and a 50-file count limit.
 */
package com.jb.safebox.amazon;

import static org.junit.Assert.assertEquals;

import com.jb.safebox.CloudTest;
import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.main.imagemanager.CloudImageManager;
import com.jb.safebox.settings.module.SettingCloudActivity;
import com.jb.utils.PreferenceHelper;

import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileManagerTest {

    @Test
    public void loginFetchesTheServersProfileForTheCloudPageAndTheUpload() throws Exception {
        CloudTest.start();
        AccountManager2.updatePin("123456");
        CloudTest.signIn("pat@example.com");
        PreferenceHelper prefs = PreferenceHelper.getInstance("default_preference_file");
        // A non-empty profile preference marks the fetch as done; the page and the sync below both
        // depend on it.
        CloudTest.waitFor(() -> !prefs.getString("aws_user_profile_with_eight_type", "").isEmpty());

        // The server's normal user: 100 MB and 50 files, not the built-in 50 GB.
        SettingCloudActivity cloud = Robolectric.buildActivity(SettingCloudActivity.class).setup().get();
        EventBus.getDefault().post(new EventMessages.PurchaseEvent(new Folder(StoragePaths.IMAGES_DIR), StoragePaths.IMAGES_DIR));
        TextView size = cloud.findViewById(R.id.tv_cloud_size);
        CloudTest.until(() -> size.getText().toString().endsWith("/100.0 MB"));
        new CloudImageManager().syncCloud();
        // 100L << 20 is 100 × 1,048,576 = 104,857,600 bytes, the same 100 MB the page shows.
        CloudTest.until(() -> prefs.getLong("image_cloud_storage_size_limit", 0L) == 100L << 20);
        assertEquals(50, prefs.getLong("image_cloud_storage_count_limit", 0L));
    }
}
