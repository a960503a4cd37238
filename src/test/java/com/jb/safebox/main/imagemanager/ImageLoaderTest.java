package com.jb.safebox.main.imagemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.jb.safebox.CloudTest;
import com.jb.safebox.EventMessages;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.safebox.main.imagemanager.view.ImageItemView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /** The row as the store reads it back on the next start, so nothing of it is cached yet. */
    private static ImageItem reread(ImageItem stored) {
        ImageItem item = new ImageItem();
        item.setId(stored.getId());
        item.name = stored.name;
        item.encrypt = stored.encrypt;
        item.encryptPath = stored.encryptPath;
        item.encryptPreviewPath = stored.encryptPreviewPath;
        return item;
    }

    /** The colour at the centre of the view as drawn. */
    private static int centre(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 96, 96);
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(48, 48);
    }

    @Test
    public void decryptsForDisplayAndKeepsWhatFailsToDecode() throws Exception {
        android.app.Activity launcher = VaultSteps.openImageTab();
        VaultSteps.photo("Camera", "loader.jpg", Color.RED);
        VaultSteps.pick(launcher, 1);
        VaultSteps.drain();
        ImageItem stored = VaultSteps.image("loader.jpg");

        // The thumbnail cell draws the decrypted preview.
        ImageItemView cell = new ImageItemView(launcher);
        cell.setInfo(reread(stored));
        CloudTest.until(() -> Color.red(centre(cell)) > 200 && Color.green(centre(cell)) < 60);

        // Encrypted copies that fail to decode give one empty result; the preview is dropped to be
        // made again, the full encrypted file, the only copy, is kept.
        byte[] damaged = "damaged".getBytes("UTF-8");
        Files.write(new File(stored.encryptPath).toPath(), damaged);
        Files.write(new File(stored.encryptPreviewPath).toPath(), damaged);
        ImageItem item = reread(stored);
        List<Bitmap> results = new ArrayList<Bitmap>();
        ImageLoader.getInstance().loadThumbnail(item, (loaded, bitmap) -> results.add(bitmap), true);
        CloudTest.until(() -> results.size() == 1);
        assertNull(results.get(0));
        assertFalse(new File(stored.encryptPreviewPath).exists());
        assertArrayEquals(damaged, Files.readAllBytes(new File(stored.encryptPath).toPath()));
        assertEquals(stored.encryptPath, item.encryptPath);

        // An image kept only in the cloud is handed to the download, which alone reports back.
        ImageItem cloudOnly = new ImageItem();
        cloudOnly.encrypt = 3;
        cloudOnly.cloud = 2;
        cloudOnly.uuid = "cloud-only";
        cloudOnly.encryptCloudPath = "images/folder/cloud-only.gosafebox";
        results.clear();
        ImageLoader.getInstance().loadThumbnail(cloudOnly, (loaded, bitmap) -> results.add(bitmap), true);
        Thread.sleep(300);
        assertTrue(results.isEmpty());
        // The transfer service reports the failed download of the preview.
        EventBus.getDefault().post(new EventMessages.ItemRenamedEvent(2, cloudOnly.getCloudUrl()));
        CloudTest.until(() -> results.size() == 1);
        Thread.sleep(300);
        assertEquals(1, results.size());
    }
}
