/*
 * Drives the full-screen image viewer through VaultSteps. Two single-colour photos are imported
 * into one album and the viewer is opened from its grid. It then checks the decoded pixels, the
 * toolbar toggle, paging and turning, export, moving to another album and deleting. A viewer
 * opened for an image no longer stored must also close. Native graphics mode makes Bitmap pixels
 * and JPEG decoding real, so colours and sizes can be asserted.
 */
package com.jb.safebox.main.imagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFullscreenActivityTest {

    /**
     * The pager keeps page views from current minus the offscreen limit, so the shown child index
     * is current − max(0, current − limit). With current 1 and limit 1 that is 1 − 0 = 1; with
     * current 0 it is 0. Gives null until a drawable is set.
     */
    private static Bitmap shown(ImageFullscreenActivity viewer) {
        VaultSteps.layout(viewer.viewPager);
        ImageView page = (ImageView) viewer.viewPager.getChildAt(viewer.viewPager.getCurrentItem()
                - Math.max(0, viewer.viewPager.getCurrentItem() - viewer.viewPager.getOffscreenPageLimit()));
        return page.getDrawable() == null ? null : ((BitmapDrawable) page.getDrawable()).getBitmap();
    }

    private static String title(ImageFullscreenActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pagesRotatesMovesExportsAndDeletes() throws Exception {
        LauncherActivity launcher = VaultSteps.openImageTab();
        VaultSteps.photo("Viewer", "blue.jpg", Color.BLUE);
        VaultSteps.photo("Viewer", "red.jpg", Color.RED);
        // The two photos are 64×48, which the width checks below rely on.
        ImageFolder folder = VaultSteps.importInto(launcher, "Viewer", 2);

        // A tap on an image in the folder's grid opens the viewer on that image, decrypted.
        AdapterView<?> folders = launcher.findViewById(R.id.grid_folder);
        VaultSteps.click(folders, folder);
        AdapterView<?> grid = launcher.findViewById(R.id.grid_image);
        ImageItem first = (ImageItem) grid.getItemAtPosition(0);
        VaultSteps.click(grid, 0);
        ImageFullscreenActivity viewer = VaultSteps.follow(ImageFullscreenActivity.class);
        assertEquals(first.name, title(viewer));
        CloudTest.until(() -> shown(viewer) != null);
        // (32, 24) is the centre of a 64×48 photo.
        int colour = shown(viewer).getPixel(32, 24);
        // The import order isn't fixed, so the red channel must be high only when the first item
        // is red.jpg.
        assertEquals("red.jpg".equals(first.name), Color.red(colour) > 200);

        // A tap on the image hides the toolbar, another shows it.
        viewer.viewPager.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.tool_bar_view).getVisibility());
        viewer.viewPager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tool_bar_view).getVisibility());

        // Swipe to the other image, then turn it.
        viewer.viewPager.setCurrentItem(1, false);
        ImageItem second = (ImageItem) folder.images.get(1);
        assertEquals(second.name, title(viewer));
        // Waits for the second page to show at width 64, the unturned photo.
        CloudTest.until(() -> shown(viewer) != null && shown(viewer).getWidth() == 64);
        viewer.findViewById(R.id.bt_temp).performClick();
        // After the turn the width is 48, the photo's former height.
        assertEquals(48, shown(viewer).getWidth());

        // Export the shown image to the picked directory: a plain copy comes out.
        VaultSteps.menu(viewer, R.string.menu_decryption);
        DirectoryPickActivity directories = VaultSteps.follow(DirectoryPickActivity.class);
        directories.findViewById(R.id.ok).performClick();
        VaultSteps.drain();
        File exported = new File(FileUtils.externalStoragePath, second.name);
        // The exported file decodes 64 wide, like the source photo, even though the view showed it
        // turned.
        assertEquals(64, BitmapFactory.decodeFile(exported.getPath()).getWidth());

        // Move it to a new album: the viewer goes on with the one image left.
        VaultSteps.menu(viewer, R.string.menu_move_to);
        ViewGroup layer = viewer.findViewById(R.id.layer_folder_pick);
        // The target list is the second child of the layer's first child; position 0 yields a new
        // folder with the unnamed display name, as asserted below.
        AdapterView<?> targets = (AdapterView<?>) ((ViewGroup) layer.getChildAt(0)).getChildAt(1);
        VaultSteps.click(targets, 0);
        CloudTest.until(() -> folder.images.size() == 1);
        assertNotSame(folder.getId(), second.folderId);
        assertEquals(launcher.getString(R.string.image_manage_unname_folder),
                AppDataManager.getInstance().getImageFolderManager().findFolderById(second.folderId).getDisplayName());
        // One image remains in the adapter, so the viewer stays open.
        assertEquals(1, viewer.viewPager.getAdapter().getCount());

        // Delete the last one: its files go and the viewer closes.
        VaultSteps.menu(viewer, R.string.menu_delete);
        assertTrue(folder.images.isEmpty());
        // After the move, first is the remaining image, so its encrypted file must be gone.
        assertFalse(new File(first.encryptPath).exists());
        assertTrue(viewer.isFinishing());

        // A viewer opened on an image no longer stored closes, and later changes don't reach it.
        ImageFullscreenActivity stale = Robolectric.buildActivity(ImageFullscreenActivity.class,
                new Intent().putExtra("BUNDLE_FOLDER_ID", first.getId())).setup().get();
        assertTrue(stale.isFinishing());
        assertFalse(EventBus.getDefault().isRegistered(stale));
    }
}
