/*
 * Checks that images selected in an open folder move to another folder through FolderPickLayer,
 * including a folder that the move itself creates. The moveAll helper lays out the page,
 * long-presses the first image to start selection, and selects all. It then chooses move-to from
 * the menu and clicks a target in the layer's grid, either by position or by folder object. The
 * test moves both images from Source into Target, then from Target into a new unnamed album. After
 * each move it checks the folder lists and the folder ids on the images.
 */
package com.jb.safebox.main.imagemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.VaultSteps;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderPickLayerTest {

    /** Selects every image of the open folder and picks the move target at position. */
    private static void moveAll(LauncherActivity launcher, ImageManagerView page, Object target) {
        // Layout has to run first, so the grid has child views and getChildAt(0) returns the first
        // image's view.
        VaultSteps.layout(page);
        page.imageGrid.getOnItemLongClickListener().onItemLongClick(page.imageGrid, page.imageGrid.getChildAt(0), 0, 0);
        launcher.findViewById(R.id.bt_check_all).performClick();
        VaultSteps.menu(launcher, R.string.menu_move_to);
        FolderPickLayer layer = launcher.findViewById(R.id.layer_folder_pick);
        // The folder grid is the second child of the layer's first child.
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) layer.getChildAt(0)).getChildAt(1);
        if (target instanceof Integer) {
            // The double cast unboxes the Integer, so the int overload of click is called and a
            // position is clicked. Without it the object overload would look for an item equal to
            // the Integer.
            VaultSteps.click(grid, (int) (Integer) target);
        } else {
            VaultSteps.click(grid, target);
        }
    }

    @Test
    public void movesSelectedImagesToAFolderOrANewOne() throws Exception {
        LauncherActivity launcher = VaultSteps.openImageTab();
        VaultSteps.photo("Move", "m1.jpg", Color.RED);
        VaultSteps.photo("Move", "m2.jpg", Color.GREEN);
        // A count of 0 imports nothing, which leaves Target as an empty folder to move into.
        ImageFolder target = VaultSteps.importInto(launcher, "Target", 0);
        ImageFolder source = VaultSteps.importInto(launcher, "Source", 2);
        ImageManagerView page = launcher.findViewById(R.id.image_manager_view);
        VaultSteps.click((AdapterView<?>) launcher.findViewById(R.id.grid_folder), source);

        // The picker offers a new album first and every folder but the open one.
        moveAll(launcher, page, target);
        assertTrue(source.images.isEmpty());
        assertEquals(2, target.images.size());
        // Every moved image must carry Target's id in folderId, not only appear in its list.
        for (Object image : target.images) {
            assertEquals(target.getId(), ((ImageItem) image).folderId);
        }
        assertEquals(0, page.imageGrid.getAdapter().getCount());
        // Selection mode ends once the move is done.
        assertFalse(((ImageListAdapter) page.imageGrid.getAdapter()).isSelectionMode());

        // From there into a new album, which is made and listed.
        page.closeImageView(true);
        VaultSteps.click((AdapterView<?>) launcher.findViewById(R.id.grid_folder), target);
        // Position 0 is the new-album entry, so both images go into an album created on the spot.
        moveAll(launcher, page, 0);
        // The new album is found by its default unnamed-folder string.
        ImageFolder unnamed = VaultSteps.folder(launcher.getString(R.string.image_manage_unname_folder));
        assertEquals(2, unnamed.images.size());
        assertTrue(target.images.isEmpty());
    }
}
