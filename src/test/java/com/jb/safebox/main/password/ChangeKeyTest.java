/*
 * Checks that re-keying the password vault leaves every saved account readable in the app, and
 * that the database then holds each account's user name and password encrypted under the new key.
 * PasswordScreen.open sets a PIN, turns the lock off, clears saved accounts and opens the password
 * tab. The test stores two accounts, then calls changeKeyForAll before replaceKeys, in the order a
 * login uses. It then reads the accounts through UrlAccountHelper and through the screen's list
 * rows. Finally it opens the database file read-only and decrypts the raw blobs with SimpleCrypto
 * under the new key.
 */
package com.jb.safebox.main.password;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.crypto.SimpleCrypto;
import com.jb.safebox.main.password.db.UrlAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.jb.safebox.main.password.PasswordScreen.open;
import static com.jb.safebox.main.password.PasswordScreen.rows;
import static com.jb.safebox.main.password.PasswordScreen.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class ChangeKeyTest {

    @Test
    public void loginReencryptsEveryAccountWithTheAccountsDataKey() throws Exception {
        LauncherActivity launcher = open();
        store("https://github.com", "GitHub", "octo", "pw1");
        store("https://intranet.example", "Intranet", "ann", "pw2");

        // As a login does: accounts re-keyed first, then the key chain takes the account's key.
        String key = "data-key-of-the-cloud-account";
        UrlAccountHelper.changeKeyForAll(key);
        AccountManager2.replaceKeys(key, "custom-key");

        // The accessor must return plain user name and password after the re-keying.
        UrlAccount first = UrlAccountHelper.getAccounts().get(0);
        assertEquals("octo", first.getAccount());
        assertEquals("pw1", first.getPassword());
        // endsWith accepts any rows shown before these two, and checks that GitHub comes before
        // Intranet.
        assertTrue(rows(launcher).endsWith("GitHub:octo;Intranet:ann;"));
        // The database file is opened read-only, apart from the app's own access, so the stored
        // bytes are read as they are.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("go_safe_box").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by _sid keeps the rows in insert order, so row i lines up with entries 2i and
        // 2i+1 of plain.
        Cursor row = db.rawQuery("select url_account_id, url_account_pwd from url_account order by _sid", null);
        String[] plain = {"octo", "pw1", "ann", "pw2"};
        // For row i, column 0 must decrypt to plain[2i] and column 1 to plain[2i+1]. For example,
        // row 1 must give ann and pw2.
        for (int i = 0; row.moveToNext(); i++) {
            assertArrayEquals(plain[2 * i].getBytes("UTF-8"), SimpleCrypto.decrypt(key, row.getBlob(0)));
            assertArrayEquals(plain[2 * i + 1].getBytes("UTF-8"), SimpleCrypto.decrypt(key, row.getBlob(1)));
        }
        // The row count is checked after the loop, so a missing row fails here even though the
        // loop would simply stop early.
        assertEquals(2, row.getCount());
        row.close();
        db.close();
    }
}
