/*
 * Checks the image manager page: folder and image grids, the empty-folder view, long-press
 * selection and its menu, the back-press chain, and exporting and deleting selected images. The
 * texts helpers collect the text of every visible TextView on the screen, which is how the
 * selected count is read. The first test opens the sample Health folder, imports two photos into
 * it, selects both and backs out step by step. The second test imports three photos into a folder
 * of their own and selects two of them. It exports those as decodable plain copies, then deletes
 * one image after first cancelling the confirm dialog.
 */
package com.jb.safebox.main.imagemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.DirectoryPickActivity;
import com.jb.safebox.main.imagemanager.VaultSteps;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerViewTest {

    /** The texts on the activity's screen. */
    private static List<String> texts(Activity activity) {
        // Text collection starts from the window's decor view, so every view on the screen is
        // walked.
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    private static List<String> texts(View view, List<String> into) {
        // A view that is not VISIBLE is skipped together with all its children, so text inside
        // hidden layers is never collected.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                into.add(((TextView) view).getText().toString());
            }
            // The instanceof test sits in the loop condition, so views that are not groups end the
            // loop at once.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void foldersImagesAndSelection() throws Exception {
        LauncherActivity launcher = VaultSteps.openImageTab();
        ImageManagerView page = launcher.findViewById(R.id.image_manager_view);
        assertEquals(View.VISIBLE, page.getVisibility());
        GridView folders = page.findViewById(R.id.grid_folder);
        // The trial's last day, as the expiry query reports it: the tip is for lifetime VIPs only.
        EventBus.getDefault().post(new EventMessages.TimestampEvent(3600));
        VaultSteps.layout(page);
        // With the trial's last day reported, the VIP tip must be GONE after layout.
        assertEquals(View.GONE, page.findViewById(R.id.image_manager_view_vip_tips).getVisibility());
        // Health is a sample folder that exists before any import.
        ImageFolder health = VaultSteps.folder("Health");
        assertNotNull(health);

        // An empty sample folder opens on its empty view with the tip.
        VaultSteps.click(folders, health);
        assertEquals(View.VISIBLE, page.imagePanel.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_tips).getVisibility());
        assertEquals(launcher.getString(R.string.image_list_no_item),
                ((TextView) page.findViewById(R.id.image_manager_empty_tips)).getText().toString());

        // Two photos imported into it fill its grid.
        VaultSteps.photo("Camera", "a.jpg", 0xffff0000);
        VaultSteps.photo("Camera", "b.jpg", 0xff00ff00);
        // The two photos are picked while Health is open, and its grid is expected to fill with
        // them.
        VaultSteps.pick(launcher, 2);
        VaultSteps.drain();
        // The test polls until the adapter holds 2 items, since the grid may update after the
        // drain returns.
        CloudTest.until(() -> page.imageGrid.getAdapter().getCount() == 2);
        assertEquals(View.GONE, page.findViewById(R.id.add_tips).getVisibility());

        // Long-press selects, select-all takes both, the menu offers move, decrypt, delete.
        VaultSteps.layout(page);
        page.imageGrid.getOnItemLongClickListener().onItemLongClick(page.imageGrid, page.imageGrid.getChildAt(0), 0, 0);
        // The selected count is found as visible text, formatted with "1" after the long-press and
        // with "2" after select-all.
        assertTrue(texts(launcher).contains(launcher.getString(R.string.image_manage_selected, "1")));
        launcher.findViewById(R.id.bt_check_all).performClick();
        assertTrue(texts(launcher).contains(launcher.getString(R.string.image_manage_selected, "2")));
        launcher.findViewById(R.id.bt_menu).performClick();
        // Menu entries are found by the string resource ids of their labels, used here as view
        // ids.
        assertNotNull(launcher.findViewById(R.string.menu_move_to));
        assertNotNull(launcher.findViewById(R.string.menu_decryption));
        assertNotNull(launcher.findViewById(R.string.menu_delete));

        // Back closes the menu, then leaves selection mode, then returns to the folders.
        launcher.onBackPressed();
        // Idling after the first back press lets the menu finish closing before the next back
        // press is handled.
        ShadowLooper.idleMainLooper();
        launcher.onBackPressed();
        assertFalse(((ImageListAdapter) page.imageGrid.getAdapter()).isSelectionMode());
        // The third back press leaves the open folder, and the folder view is visible again.
        launcher.onBackPressed();
        assertEquals(View.VISIBLE, page.folderView.getVisibility());
    }

    @Test
    public void exportsAndDeletesSelectedImages() throws Exception {
        LauncherActivity launcher = VaultSteps.openImageTab();
        VaultSteps.photo("Sel", "s1.jpg", 0xffff0000);
        VaultSteps.photo("Sel", "s2.jpg", 0xff00ff00);
        VaultSteps.photo("Sel", "s3.jpg", 0xff0000ff);
        ImageFolder folder = VaultSteps.importInto(launcher, "Sel", 3);
        ImageManagerView page = launcher.findViewById(R.id.image_manager_view);
        VaultSteps.click((GridView) page.findViewById(R.id.grid_folder), folder);
        File out = new File(FileUtils.externalStoragePath, "Out");
        out.mkdirs();

        // Two selected images are exported, as plain copies, to the picked directory.
        VaultSteps.layout(page);
        // The long-press on position 0 starts selection with the first image, and the click on
        // position 1 adds the second.
        page.imageGrid.getOnItemLongClickListener().onItemLongClick(page.imageGrid, page.imageGrid.getChildAt(0), 0, 0);
        VaultSteps.click(page.imageGrid, 1);
        // Both items are read now, so the exported file name and the deleted image can be checked
        // later.
        ImageItem first = (ImageItem) page.imageGrid.getItemAtPosition(0);
        ImageItem second = (ImageItem) page.imageGrid.getItemAtPosition(1);
        VaultSteps.menu(launcher, R.string.menu_decryption);
        DirectoryPickActivity picker = VaultSteps.follow(DirectoryPickActivity.class);
        // navigateTo moves the picker straight to Out, instead of stepping through its entries.
        picker.navigateTo(out);
        picker.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right_button_tv).performClick();
        VaultSteps.drain();
        // Out holds exactly the two exported files.
        assertEquals(2, out.list().length);
        // The exported file decodes to a bitmap 64 pixels wide, so it is a plain image and not the
        // encrypted bytes.
        assertEquals(64, BitmapFactory.decodeFile(new File(out, first.name).getPath()).getWidth());
        assertFalse(((ImageListAdapter) page.imageGrid.getAdapter()).isSelectionMode());

        // Deleting asks first: cancel keeps the image, OK removes it and its files.
        page.imageGrid.getOnItemLongClickListener().onItemLongClick(page.imageGrid, page.imageGrid.getChildAt(1), 1, 1);
        VaultSteps.menu(launcher, R.string.menu_delete);
        // The left button cancels, and the folder must still hold all 3 images.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_left_button_tv).performClick();
        assertEquals(3, folder.images.size());
        // The delete menu is opened a second time with the same selection, and this time the right
        // button confirms it.
        VaultSteps.menu(launcher, R.string.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right_button_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, folder.images.size());
        assertFalse(folder.images.contains(second));
        // Deleting an image must also remove its encrypted file from disk.
        assertFalse(new File(second.encryptPath).exists());
        assertEquals(2, page.imageGrid.getAdapter().getCount());
    }
}
