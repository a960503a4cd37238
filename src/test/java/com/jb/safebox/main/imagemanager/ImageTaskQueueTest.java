/*
 * Checks the key-change flow of the image task queue. decryptAllImages must return every imported
 * image to its plain path and run its callback. encryptUnencryptedImages must encrypt them again
 * in the folders they were in. A plain image found when a data manager loads is queued exactly
 * once. A second test shows that decryptAllImages keeps an image encrypted when its original
 * directory has been removed.
 */
package com.jb.safebox.main.imagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jb.safebox.CloudTest;
import com.jb.safebox.db.SafeBoxDbHelper;
import com.jb.safebox.main.imagemanager.db.ImageDataManager;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTaskQueueTest {

    @Test
    public void decryptsAllBackBeforeAKeyChangeAndEncryptsAgainAfter() throws Exception {
        Activity launcher = VaultSteps.openImageTab();
        VaultSteps.photo("Keys", "k1.jpg", Color.RED);
        VaultSteps.photo("Keys", "k2.jpg", Color.GREEN);
        ImageFolder first = VaultSteps.importInto(launcher, "Keys", 2);
        // A copy of the list, because moving an image changes first.images.
        List<ImageItem> images = new ArrayList<ImageItem>(first.images);
        ImageItem moved = images.get(0);
        // One image is moved with a null target, and the folder id it ends up in is recorded so
        // re-encryption can be shown not to move it back.
        ImageTaskQueue.addImagesToFolder(Collections.singletonList(moved), null);
        long movedTo = moved.folderId;

        // As the login does before the key changes: every image back to its own path.
        final boolean[] done = new boolean[1];
        ImageTaskQueue.decryptAllImages(() -> done[0] = true);
        VaultSteps.drain();
        assertTrue(done[0]);
        for (ImageItem image : images) {
            assertEquals(0, image.encrypt);
            // 64 is the photo's width, so the plain path holds the original JPEG again.
            assertEquals(64, BitmapFactory.decodeFile(image.notEncryptPath).getWidth());
            assertFalse(new File(image.encryptPath).exists());
        }

        // As the login does after: encrypted again, each in the folder it was in.
        ImageTaskQueue.encryptUnencryptedImages();
        VaultSteps.drain();
        for (ImageItem image : images) {
            assertEquals(3, image.encrypt);
            assertTrue(new File(image.encryptPath).exists());
        }
        assertEquals(movedTo, moved.folderId);
        // One of the two images was moved out, so one remains.
        assertEquals(1, first.images.size());

        // Left plain when the app stopped in between, an image is queued once on the next start.
        SafeBoxDbHelper helper = new SafeBoxDbHelper(RuntimeEnvironment.getApplication());
        ImageDataManager before = new ImageDataManager(helper, null);
        before.load();
        ImageFolder folder = new ImageFolder();
        before.addFolder(folder);
        ImageItem plain = new ImageItem();
        before.moveImage(plain, folder);
        new ImageDataManager(helper, null).load();
        CloudTest.until(() -> !ImageTaskQueue.listQueuedImages().isEmpty());
        // The extra wait lets a duplicate enqueue show up before the count is checked.
        Thread.sleep(200);
        assertEquals(1, ImageTaskQueue.listQueuedImages().size());
        assertEquals(plain.getId(), ((ImageItem) ImageTaskQueue.listQueuedImages().get(0)).getId());
        // The queue is reached through static methods, so the entries queued here are taken off
        // before the test ends.
        ImageTaskQueue.takeNextTask();
        ImageTaskQueue.takeNextTask();
    }

    @Test
    public void decryptAllKeepsAnImageItCannotPutBack() throws Exception {
        Activity launcher = VaultSteps.openImageTab();
        File photo = VaultSteps.photo("Gone", "g1.jpg", Color.BLUE);
        ImageItem image = (ImageItem) VaultSteps.importInto(launcher, "Gone", 1).images.get(0);
        // the album's folder was removed since
        photo.delete();
        // With the photo and its directory removed, the image has no place to be decrypted back
        // to.
        photo.getParentFile().delete();

        ImageTaskQueue.decryptAllImages(null);
        VaultSteps.drain();
        // encrypt keeps the value 3 it had after import, and the encrypted file stays as the only
        // copy.
        assertEquals(3, image.encrypt);
        assertTrue(new File(image.encryptPath).exists());
    }
}
