/*
 * Checks the detail sheet of a saved account. Touching the row at position 0 opens nothing, while
 * the account's row at position 4 opens the sheet. The first opening also shows the guide, and
 * back closes both. The sheet masks the password until asked, copies the user name and password to
 * the clipboard, opens the site in the browser layer, and opens the edit form, which changes the
 * password without adding an account. Delete asks for confirmation: the left button keeps the
 * account, and the right button removes it, closes the sheet and drops its row.
 */
package com.jb.safebox.main.password.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.activity.EditPasswordActivity;
import com.jb.safebox.main.password.webview.ZeroPlusWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.jb.safebox.main.password.PasswordScreen.add;
import static com.jb.safebox.main.password.PasswordScreen.idle;
import static com.jb.safebox.main.password.PasswordScreen.next;
import static com.jb.safebox.main.password.PasswordScreen.open;
import static com.jb.safebox.main.password.PasswordScreen.rows;
import static com.jb.safebox.main.password.PasswordScreen.tap;
import static com.jb.safebox.main.password.PasswordScreen.touch;
import static com.jb.safebox.main.password.PasswordScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoLayerTest {

    @Test
    public void sheetShowsCopiesOpensEditsAndDeletesAfterConfirm() throws Exception {
        LauncherActivity launcher = open();
        // add() stores the address without a scheme, which later shows up in the URL the browser
        // opens.
        add(launcher, "github.com", "GitHub", "octo", "pw123");
        ListView list = launcher.findViewById(R.id.url_account_list);
        touch(list.getChildAt(0));
        // Position 0 is not an account row, so no sheet opens.
        assertNull(launcher.findViewById(R.id.layer_url_account_info));
        touch(list.getChildAt(4));
        // The first opening shows the guide over the sheet; back ends it, and closes both.
        launcher.onBackPressed();
        idle(1000);
        assertNull(launcher.findViewById(R.id.layer_url_account_info));
        // Opened again after back, this time without the guide, so the sheet's own views can be
        // read.
        touch(list.getChildAt(4));

        assertEquals("octo", text(launcher, R.id.url_account_id));
        // The password is masked until the eye button is tapped.
        assertEquals("*****", text(launcher, R.id.url_account_pwd));
        tap(launcher, R.id.url_account_cansee);
        assertEquals("pw123", text(launcher, R.id.url_account_pwd));
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        tap(launcher, R.id.url_account_copy_un_id);
        // Each copy replaces the primary clip, so the password copy below overwrites the user
        // name.
        assertEquals("octo", clipboard.getPrimaryClip().getItemAt(0).getText());
        tap(launcher, R.id.url_account_copy_pwd_id);
        assertEquals("pw123", clipboard.getPrimaryClip().getItemAt(0).getText());

        tap(launcher, R.id.url_account_access_site_id);
        ZeroPlusWebView web = launcher.findViewById(R.id.url_account_webview);
        assertEquals("http://github.com", shadowOf(web).getLastLoadedUrl());
        tap(launcher, R.id.url_account_layer_title_back);
        // The title back button removes the browser layer.
        assertNull(launcher.findViewById(R.id.layer_url_account_webview));

        tap(launcher, R.id.url_account_edit_id);
        EditPasswordActivity form = next(EditPasswordActivity.class);
        assertEquals("octo", text(form, R.id.edt_edit_pass_user_name));
        type(form, R.id.edt_edit_password, "pw456");
        tap(form, R.id.bt_edit_ok);
        // Saving the edit changes the account in place, so the count stays at one.
        assertEquals(1, UrlAccountHelper.getAccounts().size());
        assertEquals("pw456", UrlAccountHelper.getAccounts().get(0).getPassword());

        touch(list.getChildAt(4));
        tap(launcher, R.id.url_account_delete_id);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The left button cancels, so the account is still there.
        confirm.findViewById(R.id.confirm_left_button_tv).performClick();
        assertEquals(1, UrlAccountHelper.getAccounts().size());
        tap(launcher, R.id.url_account_delete_id);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right_button_tv).performClick();
        idle(1000);
        // After the right button and an idle second, the account is gone and the sheet is closed.
        assertEquals(0, UrlAccountHelper.getAccounts().size());
        assertNull(launcher.findViewById(R.id.layer_url_account_info));
        assertTrue(!rows(launcher).contains("GitHub"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
