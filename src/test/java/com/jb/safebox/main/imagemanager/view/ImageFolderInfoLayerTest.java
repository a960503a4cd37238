/*
 * Checks the folder info layer, which is opened from the name row of a folder's cell, through
 * renaming, exporting and deleting that folder. The text helper reads views only inside the info
 * layer. The test imports two photos into a folder called Info and opens its info from the cell.
 * It renames the folder and checks the toast for an empty name. It then exports every image to a
 * directory picked in DirectoryPickActivity and checks the exported files decode. Last, it deletes
 * the folder and checks that its record, its images, their encrypted files and its grid entry are
 * gone.
 */
package com.jb.safebox.main.imagemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.DirectoryPickActivity;
import com.jb.safebox.main.imagemanager.VaultSteps;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.FileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFolderInfoLayerTest {

    /**
     * The lookup is scoped to layer_folder_info, so a view with the same id elsewhere on screen is
     * not read.
     */
    private static String text(LauncherActivity launcher, int id) {
        return ((TextView) launcher.findViewById(R.id.layer_folder_info).findViewById(id)).getText().toString();
    }

    @Test
    public void renamesExportsAndDeletesAFolder() throws Exception {
        LauncherActivity launcher = VaultSteps.openImageTab();
        VaultSteps.photo("Info", "i1.jpg", Color.RED);
        VaultSteps.photo("Info", "i2.jpg", Color.BLUE);
        ImageFolder folder = VaultSteps.importInto(launcher, "Info", 2);
        // The Exports directory is created before the picker opens, so it can be found among the
        // picker's entries.
        File exports = new File(FileUtils.externalStoragePath, "Exports");
        exports.mkdirs();

        // The name row of the folder's cell opens its info.
        AdapterView<?> folders = launcher.findViewById(R.id.grid_folder);
        // Layout creates the grid's child views, and the loop below walks those children.
        VaultSteps.layout(folders);
        for (int i = 0; i < folders.getChildCount(); i++) {
            // A child at index i shows the adapter item at firstVisible plus i. The identity check
            // finds the cell of this folder only, and the instanceof check skips children of other
            // types.
            if (folders.getChildAt(i) instanceof ImageFolderView
                    && folder == folders.getItemAtPosition(folders.getFirstVisiblePosition() + i)) {
                ((ViewGroup) folders.getChildAt(i)).getChildAt(2).performClick();
            }
        }
        assertEquals("Info", text(launcher, R.id.title));
        // The summary starts with the image count, which is 2 here.
        assertTrue(text(launcher, R.id.summary).startsWith("2"));

        // Rename: an empty name is refused, a new one is kept and shown.
        launcher.findViewById(R.id.rename).performClick();
        // Idling 300 ms of main-looper time lets the rename layer come up before its name field is
        // looked up.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        EditText name = launcher.findViewById(R.id.folderName);
        name.setText("");
        // The OK button is looked up inside the rename layer, so this click reaches the rename
        // action.
        launcher.findViewById(R.id.layer_folder_rename).findViewById(R.id.ok).performClick();
        assertEquals(launcher.getString(R.string.folder_rename_empyt_tips), ShadowToast.getTextOfLatestToast());
        name.setText("Renamed");
        launcher.findViewById(R.id.layer_folder_rename).findViewById(R.id.ok).performClick();
        // The new name must reach both the folder's display name and the info layer's title.
        assertEquals("Renamed", folder.getDisplayName());
        assertEquals("Renamed", text(launcher, R.id.title));
        ShadowLooper.idleMainLooper();
        // After idling, the rename layer must no longer be in the view tree.
        assertNull(launcher.findViewById(R.id.layer_folder_rename));

        // Export the whole folder to a picked directory, after the confirm dialog.
        launcher.findViewById(R.id.decryption).performClick();
        // follow builds the activity that the export click started.
        DirectoryPickActivity picker = VaultSteps.follow(DirectoryPickActivity.class);
        AdapterView<?> directories = picker.findViewById(R.id.grid);
        // The picker's items are File objects, so Exports is found by File equality and clicked.
        for (int i = 0; i < directories.getCount(); i++) {
            if (exports.equals(directories.getItemAtPosition(i))) {
                VaultSteps.click(directories, i);
            }
        }
        picker.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        // The right button of the confirm dialog accepts the export.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right_button_tv).performClick();
        VaultSteps.drain();
        for (Object image : folder.images) {
            // Each exported file, named by the item's name, must decode to a bitmap 64 pixels
            // wide, which shows it is readable image data.
            assertEquals(64, BitmapFactory.decodeFile(new File(exports, ((ImageItem) image).name).getPath()).getWidth());
        }

        // Delete it, after the confirm dialog: the folder, its images and their files go.
        ImageItem image = (ImageItem) folder.images.get(0);
        launcher.findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right_button_tv).performClick();
        VaultSteps.drain();
        assertNull(VaultSteps.folder("Renamed"));
        assertNull(VaultSteps.image(image.name));
        assertFalse(new File(image.encryptPath).exists());
        // The grid must no longer hold the deleted folder object at any position.
        for (int i = 0; i < folders.getCount(); i++) {
            assertFalse(folders.getItemAtPosition(i) == folder);
        }
    }
}
