package com.jb.safebox.main.imagemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.VaultSteps;
import com.jb.safebox.main.imagemanager.db.ImageFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerViewTest {

    @Test
    public void foldersImagesAndSelection() throws Exception {
        LauncherActivity launcher = VaultSteps.openImageTab();
        ImageManagerView page = launcher.findViewById(R.id.image_manager_view);
        assertEquals(View.VISIBLE, page.getVisibility());
        GridView folders = page.findViewById(R.id.grid_folder);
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
        VaultSteps.pick(launcher, 2);
        VaultSteps.drain();
        VaultSteps.until(() -> page.imageGrid.getAdapter().getCount() == 2);
        assertEquals(View.GONE, page.findViewById(R.id.add_tips).getVisibility());

        // Long-press selects, select-all takes both, the menu offers move, decrypt, delete.
        VaultSteps.layout(page);
        page.imageGrid.getOnItemLongClickListener().onItemLongClick(page.imageGrid, page.imageGrid.getChildAt(0), 0, 0);
        assertTrue(VaultSteps.texts(launcher).contains(launcher.getString(R.string.image_manage_selected, "1")));
        launcher.findViewById(R.id.bt_check_all).performClick();
        assertTrue(VaultSteps.texts(launcher).contains(launcher.getString(R.string.image_manage_selected, "2")));
        launcher.findViewById(R.id.bt_menu).performClick();
        assertNotNull(launcher.findViewById(R.string.menu_move_to));
        assertNotNull(launcher.findViewById(R.string.menu_decryption));
        assertNotNull(launcher.findViewById(R.string.menu_delete));
    }
}
