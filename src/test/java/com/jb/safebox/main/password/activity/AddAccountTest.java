/*
 * Walks through adding an account from a preset site. The grid offers eight sites, and choosing
 * the second opens a form filled with that site's name and address. The OK button checks the user
 * name, then the password, then the site name, and shows a toast for the first one that is empty.
 * While any check fails, the form stays open and nothing is saved. Once saved, the user name and
 * password are stored in the database as ciphertext that CryptUtil can decrypt. A second account
 * gets a different, non-zero key, and the browser route opens the typed address.
 */
package com.jb.safebox.main.password.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.webview.ZeroPlusWebView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.jb.safebox.main.password.PasswordScreen.add;
import static com.jb.safebox.main.password.PasswordScreen.idle;
import static com.jb.safebox.main.password.PasswordScreen.next;
import static com.jb.safebox.main.password.PasswordScreen.open;
import static com.jb.safebox.main.password.PasswordScreen.rows;
import static com.jb.safebox.main.password.PasswordScreen.tap;
import static com.jb.safebox.main.password.PasswordScreen.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    @Test
    public void presetSiteFormRefusesEmptyFieldsThenStoresEncryptedAccount() throws Exception {
        LauncherActivity launcher = open();
        tap(launcher, R.id.url_account_add);
        URLAccountEditActivity first = next(URLAccountEditActivity.class);
        GridView grid = first.findViewById(R.id.gv_url);
        assertEquals(8, grid.getCount());
        // Index 1 is the second preset site, which the form shows as Facebook.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        EditPasswordActivity form = next(EditPasswordActivity.class);
        assertEquals("Facebook", text(form, R.id.edt_edit_pass_title));
        assertEquals("www.facebook.com", text(form, R.id.edt_edit_pass_url));
        assertTrue(((ImageView) form.findViewById(R.id.iv_edit_pass_logo)).getDrawable() instanceof BitmapDrawable);
        // Both fields are empty here, but only the user name message shows, because that check
        // comes first.
        tap(form, R.id.bt_edit_ok);
        assertEquals("User name can not be empty", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_edit_pass_user_name, "bob");
        tap(form, R.id.bt_edit_ok);
        assertEquals("Password can not be empty", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_edit_password, "s3cret");
        // Clearing the title after the other two fields are filled reaches the third check.
        type(form, R.id.edt_edit_pass_title, "");
        tap(form, R.id.bt_edit_ok);
        assertEquals("Site name can not be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // None of the refused attempts saved anything.
        assertEquals(0, UrlAccountHelper.getAccounts().size());

        type(form, R.id.edt_edit_pass_title, "Facebook");
        tap(form, R.id.bt_edit_ok);
        assertTrue(form.isFinishing());
        assertTrue(rows(launcher).endsWith("Facebook:bob;"));
        UrlAccount saved = UrlAccountHelper.getAccounts().get(0);
        assertEquals("https://www.facebook.com", saved.getUrl());

        // Stored encrypted with the data key.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("go_safe_box").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("select url_account_id, url_account_pwd from url_account", null);
        assertTrue(row.moveToFirst());
        byte[] user = row.getBlob(0);
        // The raw column must not contain the plain user name.
        assertFalse(new String(user, "UTF-8").contains("bob"));
        CryptUtil crypt = CryptUtil.getInstance(RuntimeEnvironment.getApplication());
        // decryptString returns bytes, which are compared with the UTF-8 bytes of the typed
        // values.
        assertArrayEquals("bob".getBytes("UTF-8"), crypt.decryptString(user));
        assertArrayEquals("s3cret".getBytes("UTF-8"), crypt.decryptString(row.getBlob(1)));
        row.close();
        db.close();

        // A second account, from a typed address, gets a key of its own.
        idle(5000);
        add(launcher, "mail.example.org", "Mail", "ann", "pw");
        Set<Long> keys = new HashSet<>();
        for (UrlAccount account : UrlAccountHelper.getAccounts()) {
            assertNotEquals(0, account.getKey());
            keys.add(account.getKey());
        }
        // The set holds two values only if the two keys differ.
        assertEquals(2, keys.size());

        // Or the browser, at the typed address.
        tap(launcher, R.id.url_account_add);
        first = next(URLAccountEditActivity.class);
        type(first, R.id.ev_url_enter, "example.org");
        tap(first, R.id.iv_create_pass_browser);
        LauncherActivity browser = next(LauncherActivity.class);
        ZeroPlusWebView web = browser.findViewById(R.id.url_account_webview);
        assertEquals("http://example.org", shadowOf(web).getLastLoadedUrl());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
