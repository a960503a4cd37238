/*
 * Drives the launcher's password tab under Robolectric through the static helpers of
 * PasswordScreen: open gives the launcher, rows renders the list as "name:account;" pairs, touch,
 * tap and type act on views, next hands over the activity just started, add enters an account
 * through the screen and store saves one directly. The first test checks that example rows come
 * before saved accounts and that saving from an example's form puts the new account at the end of
 * the list in its place. It also checks that the form's delete drops the example, and that the add
 * and browser buttons act. The second grows the account count for a logged-out user and checks
 * when a login prompt appears and where adding stops.
 */
package com.jb.safebox.main.password.view;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.activity.EditPasswordActivity;
import com.jb.safebox.main.password.activity.URLAccountEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.jb.safebox.main.password.PasswordScreen.add;
import static com.jb.safebox.main.password.PasswordScreen.next;
import static com.jb.safebox.main.password.PasswordScreen.open;
import static com.jb.safebox.main.password.PasswordScreen.rows;
import static com.jb.safebox.main.password.PasswordScreen.store;
import static com.jb.safebox.main.password.PasswordScreen.tap;
import static com.jb.safebox.main.password.PasswordScreen.touch;
import static com.jb.safebox.main.password.PasswordScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTabTest {

    @Test
    public void tabListsExamplesThenSavedAccountsAndOpensAddAndBrowser() throws Exception {
        LauncherActivity launcher = open();
        // Every example row shows this same teaching text as its account, so the whole expected
        // list is built from the one resource.
        String example = launcher.getString(R.string.pwd_teach_account_text);
        assertEquals("Google:" + example + ";Facebook:" + example + ";Amazon:" + example + ";", rows(launcher));

        // An example row opens the add form for its site; saved, the example gives way to the account.
        ListView list = launcher.findViewById(R.id.url_account_list);
        // Rows are picked by child position: child 1 opens the form titled with the first
        // example's site, so any change in the list's order or leading children shifts which site
        // this opens.
        touch(list.getChildAt(1));
        EditPasswordActivity form = next(EditPasswordActivity.class);
        assertEquals("Google", ((TextView) form.findViewById(R.id.edt_edit_pass_title)).getText().toString());
        type(form, R.id.edt_edit_pass_user_name, "octo");
        type(form, R.id.edt_edit_password, "pw1");
        tap(form, R.id.bt_edit_ok);
        // The saved account leaves its example's place and is listed after the remaining examples,
        // with the typed user name in place of the teaching text.
        assertEquals("Facebook:" + example + ";Amazon:" + example + ";Google:octo;", rows(launcher));
        // Or its delete button drops the example.
        touch(list.getChildAt(2));
        tap(next(EditPasswordActivity.class), R.id.bt_new_folder);
        assertEquals("Facebook:" + example + ";Google:octo;", rows(launcher));

        // The add button must start the account editor, while the browser button instead adds a
        // layer inside the launcher, found by its id.
        tap(launcher, R.id.url_account_add);
        next(URLAccountEditActivity.class);
        tap(launcher, R.id.iv_browser);
        assertNotNull(launcher.findViewById(R.id.layer_url_account_webview));
    }

    @Test
    public void loggedOutUserIsPromptedToLogInAtTwoAndFiveOnceAndCappedAtTen() throws Exception {
        LauncherActivity launcher = open();
        // One account is not enough to prompt, so no dialog exists yet.
        add(launcher, "a.example", "A", "u", "p");
        assertNull(ShadowDialog.getLatestDialog());
        add(launcher, "b.example", "B", "u", "p");
        // The second account raises the prompt, with the login text on its confirm button.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(launcher.getString(R.string.login_tips_login),
                ((TextView) prompt.findViewById(R.id.trial_vip_dialog_ok)).getText().toString());
        prompt.findViewById(R.id.trial_vip_dialog_cancel).performClick();

        // Back to two accounts and up again: the prompt at two was shown already.
        UrlAccountHelper.deleteAccount(UrlAccountHelper.getAccounts().get(1));
        add(launcher, "b.example", "B", "u", "p");
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        // Stored directly, the third and fourth skip the screen's prompt check, and the add
        // through the screen then reaches five.
        store("http://c.example", "C", "u", "p");
        store("http://d.example", "D", "u", "p");
        add(launcher, "e.example", "E", "u", "p");
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Five more stored directly bring the count to exactly ten, the cap checked below.
        for (String site : new String[] {"f", "g", "h", "i", "j"}) {
            store("http://" + site + ".example", site, "u", "p");
        }
        assertEquals(10, UrlAccountHelper.getAccounts().size());
        // The eleventh is refused to a user who is not VIP: the login layer shows instead.
        tap(launcher, R.id.url_account_add);
        // At the cap the add button starts nothing and shows the login layer instead.
        assertTrue(CloudTest.startedActivities().isEmpty());
        assertNotNull(launcher.findViewById(R.id.layer_login));
    }
}
