/*
 * Checks AppDataManager's storage: password rows saved under a PIN are sealed in the database and
 * read back in a new process, and a version 1 database is upgraded with its rows kept. The first
 * test expects four sample image folders on first start and none added again after a restart. The
 * second builds the old schema by hand, marks it version 1, then starts the app and checks
 * folders, password rows and the account row. loaded waits for the manager to be ready and drains
 * the main looper; folderNames and rawPassword read back folder names and the stored password
 * column.
 */
package com.jb.safebox.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jb.safebox.CloudTest;
import com.jb.safebox.FreshProcess;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.utils.db.DbEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppDataManagerTest {

    @Test
    public void passwordsSavedUnderThePinReadBackAfterARestart() throws Exception {
        FreshProcess.start();
        AccountManager2.updatePin("135790");
        // A first start with a PIN must create exactly these four folders, in this order.
        assertArrayEquals(new String[] {"Private", "ID cards", "Health", "Life"}, folderNames(loaded()));
        UrlAccount saved = new UrlAccount();
        saved.setName("Mail");
        saved.setAccount("me@mail.example");
        saved.setPassword("s3cret!");
        UrlAccountHelper.saveOrUpdate(saved, false);
        // The raw column bytes must not contain the plain text, so the password is stored
        // encrypted.
        assertFalse(new String(rawPassword(), "UTF-8").contains("s3cret!"));

        // A new process: the data opens with the PIN only, and the sample folders are not added again.
        FreshProcess.start();
        assertFalse(AccountManager2.verifyPin("135791"));
        assertTrue(AccountManager2.verifyPin("135790"));
        AccountManager2.setPin("135790");
        AppDataManager data = loaded();
        // Still four folders after the restart, so the sample folders are not added twice.
        assertEquals(4, data.getImageFolderManager().getFolders().size());
        UrlAccount back = data.getPasswordManager().getAccounts().get(0);
        assertEquals("me@mail.example", back.getAccount());
        assertEquals("s3cret!", back.getPassword());
    }

    @Test
    public void upgradeFromTheFirstVersionKeepsTheRows() throws Exception {
        LauncherApplication app = (LauncherApplication) LauncherApplication.getInstance();
        // openOrCreateDatabase needs the databases directory, which may not exist before the app
        // creates it.
        app.getDatabasePath("go_safe_box").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("go_safe_box"), null);
        // Tables and columns as the version 1 schema had them, built with DbEntity.createTableSql.
        old.execSQL(DbEntity.createTableSql("account", "account_id", "name", "email", "key_chain",
                "access_token", "token", "identity_id"));
        old.execSQL(DbEntity.createTableSql("profile", "account_id", "profile"));
        old.execSQL(DbEntity.createTableSql("image_folder", "folder_name"));
        old.execSQL(DbEntity.createTableSql("images", "name", "not_encrypt_path", "folder_id", "cloud",
                "encrypt", "encrypt_path", "encrypt_preview_path", "target_folder"));
        old.execSQL(DbEntity.createTableSql("url_account", "url_account_url", "url_account_id",
                "url_account_pwd", "mark", "url_account_name", "url_account_icon"));
        old.execSQL(DbEntity.createTableSql("site_icon", "icon_url", "site_name", "site_pkg", "site_url"));
        // One row each in image_folder, url_account and account; the upgrade must keep all three.
        old.execSQL("INSERT INTO image_folder (folder_name) VALUES (?)", new Object[] {"Travel"});
        old.execSQL("INSERT INTO url_account (url_account_name, url_account_url) VALUES (?, ?)",
                new Object[] {"Shop", "https://shop.example"});
        old.execSQL("INSERT INTO account (email) VALUES (?)", new Object[] {"me@mail.example"});
        // Stores user_version 1, so when the app next opens the file it sees an old version and
        // upgrades it.
        old.setVersion(1);
        // Closed so the app can open the file itself after FreshProcess.start.
        old.close();

        FreshProcess.start();
        AccountManager2.updatePin("135790");
        AppDataManager data = loaded();
        List<?> folders = data.getImageFolderManager().getFolders();
        assertArrayEquals(new String[] {"Travel"}, folderNames(data));
        // Folders carried over by the upgrade are marked as renamed.
        assertTrue(((ImageFolder) folders.get(0)).isRenamed());
        UrlAccount shop = data.getPasswordManager().getAccounts().get(0);
        assertEquals("Shop", shop.getName());
        // The upgraded password row gets a key equal to its id.
        assertEquals(shop.getId(), shop.getKey());
        assertEquals("me@mail.example", AccountManager2.currentAccount().email);
        // A token column the old schema lacked comes out as the empty string, not null.
        assertEquals("", AccountManager2.currentAccount().ticketToken);
    }

    private static AppDataManager loaded() throws Exception {
        AppDataManager data = AppDataManager.getInstance();
        // Waits for isReady, then idles the main looper so work posted there after readiness has
        // run before the assertions.
        CloudTest.until(data::isReady);
        ShadowLooper.idleMainLooper();
        assertTrue(data.isReady());
        return data;
    }

    private static String[] folderNames(AppDataManager data) {
        List<String> names = new ArrayList<String>();
        for (Object folder : data.getImageFolderManager().getFolders()) {
            names.add(((ImageFolder) folder).folderName);
        }
        return names.toArray(new String[0]);
    }

    /**
     * Reads the first row's url_account_pwd as a blob straight from the file in read-only mode,
     * without the app's decryption; the assertion fails if the table has no row.
     */
    private static byte[] rawPassword() {
        String path = LauncherApplication.getInstance().getDatabasePath("go_safe_box").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery("SELECT url_account_pwd FROM url_account", null)) {
            assertTrue(c.moveToFirst());
            return c.getBlob(0);
        }
    }
}
