package com.jb.safebox.main.imagemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.safebox.main.imagemanager.pick.PhotoPickActivity;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Steps the image vault tests share: unlock as the PIN setup does, open the image tab from the
 * side menu, put photos on the device and import them through the picker.
 */
public final class VaultSteps {

    /** Unlocks as the PIN setup does and opens the image tab from the side menu. */
    public static LauncherActivity openImageTab() throws Exception {
        PrivacyTimer.setLockAllowed(false);
        AccountManager2.updatePin("123456");
        CloudTest.until(() -> AppDataManager.getInstance().isReady());
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Photos.paths.clear();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.bt_image_lock).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return launcher;
    }

    /** Writes a real JPEG of one colour into DCIM/name on external storage and lists it in MediaStore. */
    public static File photo(String dir, String name, int color) throws Exception {
        File file = new File(FileUtils.externalStoragePath + "/DCIM/" + dir, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Photos.paths.add(file.getPath());
        return file;
    }

    /** Picks the first count photos of the first album and confirms. */
    public static void pick(Activity launcher, int count) throws Exception {
        PhotoPickActivity picker = openPicker(launcher);
        AdapterView<?> grid = picker.findViewById(R.id.grid);
        for (int i = 0; i < count; i++) {
            click(grid, i);
        }
        picker.findViewById(R.id.ok).performClick();
    }

    /**
     * Picks the first count photos of the first album into a new album of that name, waits until
     * they are encrypted and returns the album.
     */
    public static ImageFolder importInto(Activity launcher, String album, int count) throws Exception {
        PhotoPickActivity picker = openPicker(launcher);
        picker.findViewById(R.id.album_choose).performClick();
        AdapterView<?> albums = (AdapterView<?>) ((ViewGroup) picker.findViewById(R.id.layer_album_choose)).getChildAt(0);
        click(albums, albums.getCount() - 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.new_image_folder_name)).setText(album);
        dialog.findViewById(R.id.new_image_folder_sure).performClick();
        AdapterView<?> grid = picker.findViewById(R.id.grid);
        for (int i = 0; i < count; i++) {
            click(grid, i);
        }
        picker.findViewById(R.id.ok).performClick();
        drain();
        return folder(album);
    }

    /**
     * Taps the add button, lets the picker read the photos and opens the first album.
     */
    public static PhotoPickActivity openPicker(Activity launcher) throws Exception {
        launcher.findViewById(R.id.bt_add_folder).performClick();
        PhotoPickActivity picker = follow(PhotoPickActivity.class);
        // The user allows the storage access the picker asks for the first time.
        if (shadowOf(picker).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            picker.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        AdapterView<?> albums = picker.findViewById(R.id.list_gallery);
        CloudTest.until(() -> albums.getAdapter().getCount() > 0);
        click(albums, 0);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return picker;
    }

    /** Runs the image task service as Android would and waits until the queue is drained. */
    public static void drain() throws Exception {
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && ImageEncryptService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(ImageEncryptService.class, service).create().startCommand(0, 1);
            }
        }
        CloudTest.until(VaultSteps::idle);
    }

    /** True once a marker posted behind the queued tasks ran and nothing more was queued. */
    private static boolean idle() throws Exception {
        final boolean[] ran = new boolean[1];
        ImageEncryptService.handler.post(() -> ran[0] = true);
        while (!ran[0]) {
            Thread.sleep(5);
        }
        return ImageEncryptService.handler.getLooper().getQueue().isIdle();
    }

    /** The newest folder shown under that name. */
    public static ImageFolder folder(String name) {
        ImageFolder found = null;
        for (Object folder : AppDataManager.getInstance().getImageFolderManager().getFolders()) {
            if (name.equals(((ImageFolder) folder).getDisplayName())) {
                found = (ImageFolder) folder;
            }
        }
        return found;
    }

    /** Opens the toolbar menu of the screen and taps the item with that title. */
    public static void menu(Activity screen, int title) {
        screen.findViewById(R.id.bt_menu).performClick();
        screen.findViewById(title).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Starts the activity the app asked for last, as Android would. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The stored image imported from the photo of that name. */
    public static ImageItem image(String name) {
        for (Object image : AppDataManager.getInstance().getImageFolderManager().getAllImages()) {
            if (name.equals(((ImageItem) image).name)) {
                return (ImageItem) image;
            }
        }
        return null;
    }

    /** Taps the item at position as a user does (the row view is laid out first). */
    public static void click(AdapterView<?> list, int position) {
        layout(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Taps the item of the list that is the given object. */
    public static void click(AdapterView<?> list, Object item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == item) {
                click(list, i);
                return;
            }
        }
        throw new AssertionError("not listed: " + item);
    }

    public static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The device's photo index: MediaStore.Images rows over the files the tests put there. */
    public static class Photos extends ContentProvider {
        public static final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = paths.size() - 1; i >= 0; i--) {
                if (paths.get(i) != null && (args == null || args[0].equals(paths.get(i)))) {
                    List<Object> row = new ArrayList<Object>();
                    for (String column : projection) {
                        row.add("_id".equals(column) ? (Object) (i + 1L) : paths.get(i));
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            paths.set((int) ContentUris.parseId(uri) - 1, null);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
