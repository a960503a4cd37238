/*
 * Checks the one-time teaching layers. Opening the first account's detail sheet shows a three-step
 * guide. The third "next" pulses the add button and closes the guide and the sheet, and later
 * openings show no guide. The add screen shows its browser tip until the tip's button is tapped.
 * The browser shows its key-and-add tip once the address bar loses focus, until the key is tapped.
 * The two text overloads read a view from a layer or from the whole activity.
 */
package com.jb.safebox.main.password.teaching;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.password.activity.URLAccountEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jb.safebox.main.password.PasswordScreen.idle;
import static com.jb.safebox.main.password.PasswordScreen.next;
import static com.jb.safebox.main.password.PasswordScreen.open;
import static com.jb.safebox.main.password.PasswordScreen.store;
import static com.jb.safebox.main.password.PasswordScreen.tap;
import static com.jb.safebox.main.password.PasswordScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GuideAndTipsTest {

    @Test
    public void guideRunsThreeStepsOnceAndTipsShowUntilDismissed() throws Exception {
        LauncherActivity launcher = open();
        store("https://github.com", "GitHub", "octo", "pw");
        ListView list = launcher.findViewById(R.id.url_account_list);
        // Touching the row at position 4, the first stored account, opens the detail sheet.
        touch(list.getChildAt(4));
        assertNotNull(launcher.findViewById(R.id.layer_url_account_info));
        assertEquals(launcher.getString(R.string.url_account_guide_tips_step1), guide(launcher));
        press(launcher.findViewById(R.id.layer_url_account_teaching).findViewById(R.id.next));
        assertEquals(launcher.getString(R.string.url_account_guide_tips_step2), guide(launcher));
        press(launcher.findViewById(R.id.layer_url_account_teaching).findViewById(R.id.next));
        assertEquals(launcher.getString(R.string.url_account_guide_tips_step3), guide(launcher));
        // Finishing pulses the add button.
        launcher.findViewById(R.id.layer_url_account_teaching).findViewById(R.id.next).performClick();
        assertNotNull(launcher.findViewById(R.id.url_account_add).getAnimation());
        idle(1000);
        // After the idle, the guide and the sheet are both removed.
        assertNull(launcher.findViewById(R.id.layer_url_account_teaching));
        assertNull(launcher.findViewById(R.id.layer_url_account_info));
        // A second opening shows the sheet alone.
        touch(list.getChildAt(4));
        assertNotNull(launcher.findViewById(R.id.layer_url_account_info));
        assertNull(launcher.findViewById(R.id.layer_url_account_teaching));
        launcher.onBackPressed();
        idle(1000);

        // The add screen's tip, until its button is tapped.
        tap(launcher, R.id.url_account_add);
        URLAccountEditActivity first = next(URLAccountEditActivity.class);
        // The tip appears after a delay; 1.5 s of idle is enough for it to show.
        idle(1500);
        assertEquals(launcher.getString(R.string.tips_browser), text(first, R.id.tips_title));
        // Tapping the tip's button dismisses it, so the next visit to the add screen shows no tip.
        tap(first, R.id.tips_btn);
        tap(launcher, R.id.url_account_add);
        first = next(URLAccountEditActivity.class);
        idle(1500);
        assertNull(first.findViewById(R.id.tips_title));

        // The browser's tip shows once the address bar lets go, until the key or add is tapped.
        tap(launcher, R.id.iv_browser);
        // The tip waits for the address bar to lose focus, which this call forces.
        launcher.findViewById(R.id.url_account_layer_title_et).clearFocus();
        idle(1000);
        assertEquals(launcher.getString(R.string.key_and_add_tips), text(launcher, R.id.tips_title));
        // Tapping the key dismisses the tip. Back closes the key's panel and the title back button
        // leaves the browser, so the next visit can check the tip is gone.
        tap(launcher, R.id.url_account_layer_title_key);
        launcher.onBackPressed();
        idle(1000);
        tap(launcher, R.id.url_account_layer_title_back);
        tap(launcher, R.id.iv_browser);
        launcher.findViewById(R.id.url_account_layer_title_et).clearFocus();
        idle(1000);
        assertNull(launcher.findViewById(R.id.tips_title));
    }

    private static String guide(Activity activity) {
        // Reads the title inside the guide layer; if the layer is missing, this fails with a null
        // pointer.
        return text(activity.findViewById(R.id.layer_url_account_teaching), R.id.title);
    }

    /**
     * Clicks, then idles one second so the layer can move to its next step.
     */
    private static void press(android.view.View view) {
        view.performClick();
        idle(1000);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
