/*
 * Drives the photo picker end to end, using the shared VaultSteps helpers for photos, clicks and
 * draining the encryption work. The first test creates a new album from the album chooser, which
 * refuses an empty name. It imports one photo with the delete-local setting off and checks that
 * the stored copy is encrypted while the original stays. It then imports two more with the setting
 * on: one is an image and the other is a file of text bytes. The second test fills the image store
 * to the non-VIP threshold with placeholder images in a spare folder. It checks that an over-limit
 * pick leads to an upsell and a login prompt instead of an import, then removes the placeholders.
 */
package com.jb.safebox.main.imagemanager.pick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.imagemanager.VaultSteps;
import com.jb.safebox.main.imagemanager.db.ImageDataManager;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.safebox.vip.VipManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickActivityTest {

    @Test
    public void importsIntoNewAlbumAndDeletesOriginalsOnlyAsSet() throws Exception {
        // openImageTab returns the main screen already on the image tab. Each photo below gets its
        // own colour, so the three files differ.
        LauncherActivity launcher = VaultSteps.openImageTab();
        File kept = VaultSteps.photo("Trip", "kept.jpg", 0xffff0000);
        File gone = VaultSteps.photo("Trip", "gone.jpg", 0xff0000ff);
        File broken = VaultSteps.photo("Trip", "broken.jpg", 0xff00ff00);
        // Overwriting broken.jpg with plain text makes it a file that cannot be encrypted as an
        // image. This is the case the second import checks.
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        // The original bytes are saved now, so that later asserts can show the encrypted file
        // differs from them and the kept original does not.
        byte[] plain = Files.readAllBytes(kept.toPath());

        // The album chooser's last row makes a new album; an empty name is refused.
        PhotoPickActivity picker = VaultSteps.openPicker(launcher);
        picker.findViewById(R.id.album_choose).performClick();
        // The album list is the first child of the chooser layer.
        AdapterView<?> albums = (AdapterView<?>) ((ViewGroup) picker.findViewById(R.id.layer_album_choose)).getChildAt(0);
        // The last row of the album list is the new-album entry, so its position is the count
        // minus one.
        VaultSteps.click(albums, albums.getCount() - 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the name field still empty must raise the empty-name toast and leave the
        // dialog open.
        dialog.findViewById(R.id.new_image_folder_sure).performClick();
        assertEquals(picker.getString(R.string.folder_rename_empyt_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.new_image_folder_name)).setText("Holiday");
        dialog.findViewById(R.id.new_image_folder_sure).performClick();
        assertFalse(dialog.isShowing());
        // After a valid name, the dialog closes and the picker's album label shows the new album's
        // name.
        assertEquals("Holiday", ((TextView) picker.findViewById(R.id.album_choose_text)).getText().toString());
        // It shows beside the encrypt button.
        VaultSteps.layout(picker.findViewById(R.id.album_choose_text));
        // After layout the label must be wider than 100 pixels, so it is not squeezed to nothing
        // beside the encrypt button.
        assertTrue(picker.findViewById(R.id.album_choose_text).getWidth() > 100);
        ImageFolder holiday = VaultSteps.folder("Holiday");
        assertNotNull(holiday);

        // Photos come newest first: broken, gone, kept. Originals stay while the setting is off.
        SettingsPreferences.getInstance().setDeleteLocalImage(false);
        // In newest-first order, position 0 is broken, 1 is gone and 2 is kept. Clicking 2
        // therefore selects kept.jpg alone.
        VaultSteps.click((AdapterView<?>) picker.findViewById(R.id.grid), 2);
        picker.findViewById(R.id.ok).performClick();
        // drain waits for the queued encryption, so the item count and file checks below see its
        // result.
        VaultSteps.drain();
        assertEquals(1, holiday.images.size());
        ImageItem item = (ImageItem) holiday.images.get(0);
        assertEquals(3, item.encrypt);
        assertTrue(new File(item.encryptPreviewPath).exists());
        // The encrypted file must not equal the original bytes, so the stored copy is not a plain
        // copy.
        assertFalse(Arrays.equals(plain, Files.readAllBytes(new File(item.encryptPath).toPath())));
        assertArrayEquals(plain, Files.readAllBytes(kept.toPath()));
        // kept.jpg must still be listed in VaultSteps.Photos.paths, as well as being present on
        // disk.
        assertTrue(VaultSteps.Photos.paths.contains(kept.getPath()));

        // With the setting on (its default), an encrypted original is deleted, also from MediaStore; one that
        // fails to encrypt is kept and leaves no image behind.
        SettingsPreferences.getInstance().setDeleteLocalImage(true);
        // Picking the first two positions selects broken and gone. Holiday then grows from 1 to 2
        // images, because only gone encrypts.
        VaultSteps.pick(launcher, 2);
        VaultSteps.drain();
        assertEquals(2, holiday.images.size());
        assertFalse(gone.exists());
        assertFalse(VaultSteps.Photos.paths.contains(gone.getPath()));
        assertTrue(broken.exists());
    }

    @Test
    public void nonVipLimitAndLoginGateStayInForce() throws Exception {
        LauncherActivity launcher = VaultSteps.openImageTab();
        // No account is signed in, so the account-dependent paths below run without one.
        assertNull(AccountManager2.currentAccount());
        ImageDataManager store = AppDataManager.getInstance().getImageFolderManager();
        ImageFolder full = new ImageFolder();
        // The placeholder folder holds the filler images, so the whole lot can be removed together
        // at the end.
        store.addFolder(full);
        // Empty ImageItems are moved in one at a time until the store counts exactly 49.
        while (store.countImages() < 49) {
            store.moveImage(new ImageItem(), full);
        }
        VaultSteps.photo("Camera", "one.jpg", 0xffff0000);
        VaultSteps.photo("Camera", "two.jpg", 0xff00ff00);

        // 49 stored: the picker opens, but 49 + 2 picked is past the limit, so nothing is
        // encrypted and the main screen comes up with the upsell.
        VaultSteps.pick(launcher, 2);
        // The next started activity is the upsell intent, addressed to LauncherActivity with the
        // bundle_show_image_encrypt extra set.
        Intent upsell = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), upsell.getComponent().getClassName());
        assertTrue(upsell.getBooleanExtra("bundle_show_image_encrypt", false));
        assertTrue(ImageTaskQueue.listQueuedImages().isEmpty());
        // The count stays at 49, so no image from the refused pick was stored.
        assertEquals(49, store.countImages());
        // The main screen, one per task, takes the upsell: with no account, the login comes first.
        new Instrumentation().callActivityOnNewIntent(launcher, upsell);
        ShadowLooper.idleMainLooper();
        Dialog login = ShadowDialog.getLatestDialog();
        // The title of the latest dialog must match the login prompt text.
        assertEquals(launcher.getString(R.string.login_tips_confirm), ((TextView) login.findViewById(R.id.confirm_title_tv)).getText().toString());
        assertFalse(VipManager.getInstance(launcher).isVip());
        // The login dialog is dismissed so the add-button step starts with no dialog showing.
        login.dismiss();

        // 50 stored and no account: the add button asks for a login instead of the picker.
        store.moveImage(new ImageItem(), full);
        launcher.findViewById(R.id.bt_add_folder).performClick();
        // All started intents are drained one by one, and none may target PhotoPickActivity. An
        // intent with no component is compared as an empty string, so it cannot throw.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(PhotoPickActivity.class.getName(), next.getComponent() == null ? "" : next.getComponent().getClassName());
        }
        assertNotNull(launcher.findViewById(R.id.layer_login));
        // The filler images leave the store first, then the folder's own list is cleared, and only
        // then is the folder removed.
        store.removeFolderImages(full);
        full.images.clear();
        store.removeFolder(full);
    }
}
