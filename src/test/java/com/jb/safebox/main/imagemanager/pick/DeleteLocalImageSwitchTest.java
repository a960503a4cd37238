/*
 * Checks that importing a photo deletes its source file by default, and keeps it once the
 * image-manage row on the security settings screen has been clicked. The importPhoto helper runs
 * one photo through the same path the picker uses. It writes a small PNG, queues it with
 * ImageTaskQueue, and starts the encryption service from the intent the queue sent out. It then
 * waits until the queue is empty. The test imports twice, once before and once after the settings
 * click, and compares whether each source file still exists.
 */
package com.jb.safebox.main.imagemanager.pick;

import android.app.Application;
import android.graphics.Bitmap;

import com.jb.safebox.CloudTest;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.main.imagemanager.ImageEncryptService;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.safebox.settings.module.SettingSecurityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The security page's delete-local-image switch, as the photo import reads it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteLocalImageSwitchTest {

    /** Imports one photo as the picker hands it on and lets the encryption service run. */
    private static File importPhoto(String name) throws Exception {
        // The source file goes in the app's external files directory, so the import has a real
        // file on disk that it can read and then delete or keep.
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A 20 by 20 ARGB bitmap is compressed as PNG at quality 100, so the file holds image
            // data that can be decoded.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photo photo = new Photo();
        photo.path = source.getPath();
        // The photo is queued with a null second argument, in the same way the picker hands photos
        // on.
        ImageTaskQueue.encryptImagesToFolder(Collections.singletonList(photo), null);
        // Robolectric records started services but does not run them, so the test builds
        // ImageEncryptService from the intent the queue started and calls startCommand with flags
        // 0 and start id 1.
        Robolectric.buildService(ImageEncryptService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // An empty queue shows the service has finished with the photo, so the file check that
        // follows sees the final result.
        CloudTest.until(() -> ImageTaskQueue.listQueuedImages().isEmpty());
        // Idling the main looper lets any work the service posted to the main thread run before
        // the caller checks the source file.
        ShadowLooper.idleMainLooper();
        return source;
    }

    @Test
    public void importKeepsTheOriginalOnlyWhenTheSwitchIsOff() throws Exception {
        // A PIN is set and the lock is turned off before anything is imported, so the import and
        // the settings screen run without a lock step in between.
        AccountManager2.updatePin("123456");
        PrivacyTimer.setLockAllowed(false);
        assertFalse(importPhoto("first.png").exists());

        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        SettingSecurityActivity security = Robolectric.buildActivity(SettingSecurityActivity.class).setup().get();
        // The test expects this click to flip the switch, so the second import keeps its source.
        security.findViewById(R.id.setting_image_manage).performClick();
        assertTrue(importPhoto("second.png").exists());
    }
}
