/*
 * Checks the browser layer. With an empty address bar the suggestions start with Google. A term
 * that matches no account offers a web search, and a term that matches an account lists it;
 * choosing it loads its address. The key panel lists accounts for the exact page first, then
 * others on the same host, then others on the same domain. Tapping an entry fills the page through
 * script, and the copy button copies its password. The add button asks the page for its login
 * through the bridge named ZeroPlusJs and then opens a prefilled form. Once ten accounts are
 * stored, add does nothing for a user who is not VIP.
 */
package com.jb.safebox.main.password.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.activity.EditPasswordActivity;
import com.jb.safebox.main.password.webview.ZeroPlusJsInterface;
import com.jb.safebox.main.password.webview.ZeroPlusWebView;
import com.jb.utils.TaskRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.jb.safebox.main.password.PasswordScreen.idle;
import static com.jb.safebox.main.password.PasswordScreen.next;
import static com.jb.safebox.main.password.PasswordScreen.open;
import static com.jb.safebox.main.password.PasswordScreen.store;
import static com.jb.safebox.main.password.PasswordScreen.tap;
import static com.jb.safebox.main.password.PasswordScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserLayerTest {

    @Test
    public void addressBarSearchesKeyFillsAndAddSavesThePageLoginUpToTheCap() throws Exception {
        LauncherActivity launcher = open();
        // Three accounts chosen so each falls into a different key group for the login page:
        // another host on the same domain, another path on the same host, and the exact page.
        store("https://gist.github.com", "Bob", "bob", "pwB");
        store("https://github.com/settings", "Amy", "amy", "pwA");
        store("https://github.com/login", "Zed", "zed", "pwZ");
        tap(launcher, R.id.iv_browser);
        ListView matches = launcher.findViewById(R.id.url_account_layer_match_items);
        assertEquals("Google", name(matches, 0));

        search(launcher, "nothing-saved");
        assertEquals("nothing-saved", text(launcher, R.id.url_account_layer_search_by_google_text));
        tap(launcher, R.id.url_account_layer_search_container);
        ZeroPlusWebView web = launcher.findViewById(R.id.url_account_webview);
        ShadowWebView page = shadowOf(web);
        // The unmatched term is sent as the q parameter of the web search.
        assertEquals("http://www.google.com/search?q=nothing-saved", page.getLastLoadedUrl());

        // The search term "zed" lists the account named Zed first.
        search(launcher, "zed");
        assertEquals("Zed", name(matches, 0));
        matches.performItemClick(matches.getChildAt(0), 0, 0);
        idle(500);
        assertEquals("https://github.com/login", page.getLastLoadedUrl());

        // The key: accounts of this page first, then of its host, then of its domain.
        tap(launcher, R.id.url_account_layer_title_key);
        RecyclerView panel = launcher.findViewById(R.id.match_panel_recyclerView);
        assertEquals("Zed", panelName(panel, 0));
        assertEquals("Amy", panelName(panel, 1));
        assertEquals("Bob", panelName(panel, 2));
        panel.getChildAt(1).performClick();
        idle(500);
        // Choosing an entry closes the fill panel.
        assertNull(launcher.findViewById(R.id.layer_url_account_auto_fill));
        // The fill script ends with a call that takes the user name and password as two quoted
        // strings.
        assertTrue(page.getLastEvaluatedJavascript().endsWith("(\"amy\",\"pwA\");"));
        tap(launcher, R.id.url_account_layer_title_key);
        panel = launcher.findViewById(R.id.match_panel_recyclerView);
        // Row 2 is Bob; its copy button opens the copy line, and the password item copies pwB.
        panel.getChildAt(2).findViewById(R.id.img_button_copy).performClick();
        idle(500);
        tap(launcher, R.id.url_account_layer_copy_line_pwd);
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pwB", clipboard.getPrimaryClip().getItemAt(0).getText());

        // The add button reads the page's login through the bridge that pages reach as ZeroPlusJs.
        tap(launcher, R.id.url_account_layer_add_item);
        // The injected script calls the bridge; the test then calls saveInputInfo itself with a
        // user, password, page URL and page title, as the page would.
        assertTrue(page.getLastEvaluatedJavascript().contains("ZeroPlusJs.saveInputInfo("));
        ((ZeroPlusJsInterface) page.getJavascriptInterface("ZeroPlusJs"))
                .saveInputInfo("neo", "pwN", "https://github.com/login", "Sign in to GitHub");
        EditPasswordActivity form = next(EditPasswordActivity.class);
        assertEquals("neo", text(form, R.id.edt_edit_pass_user_name));
        tap(form, R.id.bt_edit_ok);
        assertEquals(4, UrlAccountHelper.getAccounts().size());
        // The new account is the fourth one, and its name comes from the page title passed in.
        assertEquals("Sign in to GitHub", UrlAccountHelper.getAccounts().get(3).getName());

        // A user who is not VIP saves no more than ten.
        for (int i = 4; i < 10; i++) {
            store("https://site" + i + ".example", "Site " + i, "u", "p");
        }
        tap(launcher, R.id.url_account_layer_title_key);
        ((RecyclerView) launcher.findViewById(R.id.match_panel_recyclerView)).getChildAt(0).performClick();
        idle(500);
        // The script from this fill is the last one evaluated before the add button is tapped.
        String filled = page.getLastEvaluatedJavascript();
        tap(launcher, R.id.url_account_layer_add_item);
        // At the cap, add evaluates no new script, so the last script is still the fill.
        assertEquals(filled, page.getLastEvaluatedJavascript());
    }

    /** Types into the address bar and lets the debounced search run on the app's worker. */
    private static void search(LauncherActivity launcher, String text) throws InterruptedException {
        type(launcher, R.id.url_account_layer_title_et, text);
        // Idles 600 ms so the typed text gets past the search delay.
        idle(600);
        CountDownLatch searched = new CountDownLatch(1);
        // Queues a countdown on TaskRunner and waits up to 60 s for it to run, then idles 100 ms
        // so the results can be posted to the list.
        TaskRunner.execute(searched::countDown);
        assertTrue(searched.await(60, TimeUnit.SECONDS));
        idle(100);
    }

    private static String name(ListView list, int row) {
        // row is a child index among the visible views, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(R.id.url_account_match_item_name)).getText().toString();
    }

    private static String panelName(RecyclerView panel, int row) {
        return ((TextView) panel.getChildAt(row).findViewById(R.id.match_panel_item_title)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
