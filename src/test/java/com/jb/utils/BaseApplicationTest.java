/*
 * Checks that the application instance exists and that ImageLoader can decode a PNG from the cache
 * directory by a file URI, keeping its size and colour. NATIVE graphics mode makes Bitmap encode
 * and decode real pixels, which the pixel check needs.
 */
package com.jb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseApplicationTest {

    @Test
    public void imageLoaderLoadsLocalImageFile() throws Exception {
        assertTrue(BaseApplication.getInstance() instanceof BaseApplication);
        Bitmap source = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xff3366cc);
        File file = new File(BaseApplication.getInstance().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // loadImageSync blocks until the image is decoded, so the result can be checked straight
        // away.
        Bitmap loaded = ImageLoader.getInstance().loadImageSync("file://" + file.getPath());

        assertNotNull(loaded);
        assertEquals(24, loaded.getWidth());
        assertEquals(16, loaded.getHeight());
        // PNG at quality 100 is lossless, so an opaque pixel comes back exactly as written.
        assertEquals(0xff3366cc, loaded.getPixel(5, 5));
    }
}
