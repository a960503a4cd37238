/*
 * Checks the daily refresh of the page script and the site list. After the password screen opens,
 * three alarms are due about a day later. Firing them all makes the app fetch access.js and
 * url_icon.json from the file server into the "setting" preferences. The next launch's add screen
 * then shows nine preset sites, with the ninth icon loaded in the background. Any page the browser
 * finishes loading evaluates the fetched script. read() loads the same files from disk so each
 * value can be compared byte for byte.
 */
package com.jb.safebox.main.password;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.password.activity.URLAccountEditActivity;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.webview.ZeroPlusWebView;
import com.jb.utils.PreferenceHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import standin.FileServer;
import standin.StandInServer;

import static com.jb.safebox.main.password.PasswordScreen.idle;
import static com.jb.safebox.main.password.PasswordScreen.launch;
import static com.jb.safebox.main.password.PasswordScreen.next;
import static com.jb.safebox.main.password.PasswordScreen.open;
import static com.jb.safebox.main.password.PasswordScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteFilesRefreshTest {

    @Test
    public void dailyRefreshTakesScriptAndSiteListFromTheFileServer() throws Exception {
        // The server is running before open(), so the requests that the alarms start can reach it.
        StandInServer.start(new FileServer());
        open();
        String js = read("access.js");
        String json = read("20160630/url_icon.json");
        PreferenceHelper setting = PreferenceHelper.getInstance("setting");

        // A day after the start the alarms go off, as Android sends them: the two refreshes and
        // the VIP reminder.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // Exactly three alarms: the two refreshes and the reminder.
        assertEquals(3, alarms.getScheduledAlarms().size());
        // One day is 86,400,000 ms.
        long day = 24 * 3600 * 1000L;
        // The first alarm may be up to one minute (60000 ms) earlier than a full day from now, but
        // no earlier.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= System.currentTimeMillis() + day - 60000);
        // Fires alarms one at a time in trigger order for as long as peek finds another.
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        idle(0);
        // The downloads finish out of step with the alarms, so the test polls until both
        // preference keys have been written.
        CloudTest.until(() -> setting.getString("url_account_js") != null
                && setting.getString("url_account_json_new") != null);
        assertEquals(js, setting.getString("url_account_js"));
        assertEquals(json, setting.getString("url_account_json_new"));

        // The next start offers the new site list; an icon not bundled comes through the image loader.
        LauncherActivity launcher = launch();
        tap(launcher, R.id.url_account_add);
        URLAccountEditActivity first = next(URLAccountEditActivity.class);
        GridView grid = first.findViewById(R.id.gv_url);
        // Nine cells, against the eight preset sites before the refresh; the added site is the
        // ninth, at index 8.
        assertEquals(9, grid.getCount());
        ImageView icon = grid.getChildAt(8).findViewById(R.id.iv_icon);
        assertEquals("Wikipedia", ((TextView) grid.getChildAt(8).findViewById(R.id.tv_title)).getText());
        // The placeholder is captured first so the wait can see when the image loader replaces it;
        // the loaded bitmap is 48 pixels wide.
        Drawable placeholder = icon.getDrawable();
        CloudTest.until(() -> icon.getDrawable() != placeholder);
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // Each page loaded in the browser runs the script.
        UrlAccount site = new UrlAccount();
        site.setUrl("https://www.wikipedia.org");
        UrlAccountHelper.showAccountWebView(site);
        idle(500);
        ZeroPlusWebView web = launcher.findViewById(R.id.url_account_webview);
        ShadowWebView page = shadowOf(web);
        // onPageFinished is called directly on the page's client, and the script it evaluates must
        // equal the downloaded file.
        page.getWebViewClient().onPageFinished(web, "https://www.wikipedia.org/");
        assertEquals(js, page.getLastEvaluatedJavascript());
    }

    private static String read(String name) throws Exception {
        // Reads a file from the files folder that the server serves, decoded as UTF-8.
        return new String(Files.readAllBytes(new File("stubs/standin/files", name).toPath()), "UTF-8");
    }
}
