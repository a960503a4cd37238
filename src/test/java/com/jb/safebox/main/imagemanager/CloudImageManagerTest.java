/*
 * Runs the image cloud sync against a file store from CloudTest.start, with Wi-Fi reported as
 * connected. It uploads a pending encrypted image and its folder's name marker. It picks up
 * objects written straight into that store, as by another device, and downloads a file when it is
 * opened. It then checks that a local rename and delete reach the store. Object keys are the
 * account's identityId, "/images/", the folder uuid, then base64 of "name.uuid" plus ".gosafebox",
 * or base64 of the folder name plus ".safeboxfoldername".
 */
package com.jb.safebox.main.imagemanager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.safebox.CloudTest;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.db.ImageDataManager;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudImageManagerTest {

    File s3;
    /**
     * Kept as a field so the image helper can reach the files directory.
     */
    Application app;

    @Test
    public void pendingImagesGoUpWithFolderNameCloudOnesComeDownRenameDelete() throws Exception {
        s3 = CloudTest.start();
        app = RuntimeEnvironment.getApplication();
        CloudTest.unlockedLauncher();
        CloudTest.signIn("ida@example.com");
        // The shadow ConnectivityManager is given an active, connected Wi-Fi NetworkInfo.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ImageDataManager images = AppDataManager.getInstance().getImageFolderManager();
        ImageFolder trip = new ImageFolder();
        trip.folderName = "Trip";
        images.addFolder(trip);
        ImageItem a = image("a.jpg");
        // Only the folder is added here; the image enters the store through moveImage.
        images.moveImage(a, trip);

        // a sync sends the encrypted image up, then the folder's name marker
        ImageTaskQueue.runNextTask();
        // The condition covers both the image and the folder, so it does not pass between the two
        // uploads.
        CloudTest.waitFor(() -> a.cloud == 2 && trip.cloud == 1);
        String folder = AccountManager2.currentAccount().identityId + "/images/" + trip.uuid + "/";
        String aKey = folder + CommonUtils.base64EncodeString("a.jpg." + a.uuid) + ".gosafebox";
        assertTrue(CloudTest.object(s3, aKey).isFile());
        assertTrue(CloudTest.object(s3, folder + CommonUtils.base64EncodeString("Trip") + ".safeboxfoldername").isFile());

        // another device added an image to Trip and a folder Beach
        Files.write(CloudTest.object(s3, folder + CommonUtils.base64EncodeString("b.jpg.b-uuid") + ".gosafebox").toPath(),
                Files.readAllBytes(new File(a.encryptPath).toPath()));
        String beach = AccountManager2.currentAccount().identityId + "/images/beach-uuid/";
        // The marker is empty, because the folder name travels in the key alone.
        Files.write(CloudTest.object(s3, beach + CommonUtils.base64EncodeString("Beach") + ".safeboxfoldername").toPath(), new byte[0]);
        ImageTaskQueue.runNextTask();
        CloudTest.waitFor(() -> images.findFolderByUuid("beach-uuid") != null && trip.images.size() == 2);
        assertEquals("Beach", images.findFolderByUuid("beach-uuid").folderName);
        // Index 1 is b, the second image after a.
        ImageItem b = (ImageItem) trip.images.get(1);
        assertEquals("b.jpg", b.name);
        assertEquals(2, b.cloud);
        // its file comes down when it is opened
        assertTrue(CloudImageManager.loadFullImage(b, new java.util.ArrayList()));
        CloudTest.waitFor(() -> b.encryptPath != null && new File(b.encryptPath).isFile());
        assertEquals(new File(a.encryptPath).length(), new File(b.encryptPath).length());

        // renamed and deleted here, so in the cloud too
        CloudImageManager.renameCloudFolder(trip, "Trip 2");
        CloudTest.waitFor(() -> CloudTest.object(s3, folder + CommonUtils.base64EncodeString("Trip 2") + ".safeboxfoldername").isFile()
                && !CloudTest.object(s3, folder + CommonUtils.base64EncodeString("Trip") + ".safeboxfoldername").exists());
        ImageTaskQueue.deleteImage(a);
        // aKey is the upload key built above, so deleting locally must remove that object.
        CloudTest.waitFor(() -> !CloudTest.object(s3, aKey).exists());
    }

    /** An image as the import leaves it: encrypted, not in the cloud. */
    ImageItem image(String name) throws Exception {
        // The plain PNG (4×4, despite the .jpg name) stays in the files directory next to its
        // encrypted copy.
        File plain = new File(app.getFilesDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(plain)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.name = name;
        item.encryptPath = new File(app.getFilesDir(), name + ".gosafebox").getPath();
        // Encrypted with the app's CryptUtil, so the sync uploads the same bytes the app would.
        CryptUtil.getInstance(app).encryptFile(plain, new File(item.encryptPath));
        item.encrypt = 3;
        return item;
    }
}
