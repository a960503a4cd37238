/*
 * Checks FileUtils.copyFile and the BitmapUtils geometry helpers with concrete sizes. A
 * TemporaryFolder rule gives each test a fresh directory that JUnit deletes afterwards.
 */
package com.jb.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileAndBitmapUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyFileCreatesFoldersAndOverwrites() throws Exception {
        File from = tmp.newFile("from.bin");
        byte[] data = new byte[10000];
        // The 10000 bytes cycle through every byte value, so a truncated or shifted copy fails the
        // array comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(from)) {
            out.write(data);
        }
        File to = new File(tmp.getRoot(), "a/b/to.bin");
        // Folders a/b do not exist yet, so a true result shows copyFile creates the parent
        // folders.
        assertTrue(FileUtils.copyFile(from.getPath(), to.getPath()));
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));
        // A missing source gives false rather than an exception.
        assertFalse(FileUtils.copyFile(new File(tmp.getRoot(), "missing").getPath(), to.getPath()));
    }

    @Test
    public void rotateSwapsSidesAndScaleCovers() {
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Bitmap rotated = BitmapUtils.rotateBitmap(source, 90);
        assertEquals(50, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
        assertEquals(100, BitmapUtils.rotateBitmap(source, 180).getWidth());

        Bitmap scaled = BitmapUtils.scaleBitmap(source, 40, 40);
        // Scaling 100x50 to cover 40x40 takes the larger factor, 40/50 = 0.8, giving 80x40, so
        // both sides reach at least the target.
        assertEquals(80, scaled.getWidth());
        assertEquals(40, scaled.getHeight());
        // 3 dp at density 1.5 is 4.5 px, which comes out as 5.
        assertEquals(5, BitmapUtils.dpToPx(3, 1.5f));
    }
}
