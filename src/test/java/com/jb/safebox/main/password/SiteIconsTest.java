/*
 * Stores four accounts and checks how each list row draws its icon. A preset host gets its bundled
 * asset image and no letter. A host with no bundled image shows the first letter of the name in
 * upper case, has no icon, and uses a bitmap background. An entry with an empty address still gets
 * a letter. The detail sheet agrees with the row, and turning rich icons off in the display
 * settings makes a preset row show a letter instead of its image.
 */
package com.jb.safebox.main.password;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.settings.module.SettingDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.jb.safebox.main.password.PasswordScreen.open;
import static com.jb.safebox.main.password.PasswordScreen.store;
import static com.jb.safebox.main.password.PasswordScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SiteIconsTest {

    @Test
    public void presetSitesShowTheirBundledIconOthersALetterBadge() throws Exception {
        LauncherActivity launcher = open();
        store("https://mail.google.com/mail", "Work mail", "me", "pw");
        store("https://www.github.com/", "Code", "me", "pw");
        store("https://intranet.example/login", "intranet", "me", "pw");
        store("", "notes", "me", "pw");
        ListView list = launcher.findViewById(R.id.url_account_list);
        // Width of the bundled image, used to tell that the row shows that asset.
        int google = BitmapFactory.decodeStream(launcher.getAssets().open("urlIcon/google.png")).getWidth();

        // The stored accounts start at adapter position 4, in the order they were stored.
        View mail = row(list, 4);
        assertEquals("", letter(mail));
        assertEquals(google, ((BitmapDrawable) icon(mail).getDrawable()).getBitmap().getWidth());
        assertTrue(icon(row(list, 5)).getDrawable() instanceof BitmapDrawable);
        View intranet = row(list, 6);
        // "intranet" shows as "I": the first character of the name, in upper case.
        assertEquals("I", letter(intranet));
        assertNull(icon(intranet).getDrawable());
        assertTrue(((ImageView) intranet.findViewById(R.id.url_account_icon_bg)).getDrawable() instanceof BitmapDrawable);
        // With an empty address the letter still comes from the name: "notes" gives "N".
        assertEquals("N", letter(row(list, 7)));

        // The detail sheet shows the same.
        list.performItemClick(intranet, 6, 6);
        idle(1000);
        assertEquals("I", ((TextView) launcher.findViewById(R.id.url_account_img_char)).getText());

        // With rich icons switched off in the display settings the shown rows use letter badges.
        Robolectric.buildActivity(SettingDisplayActivity.class).setup().get()
                .findViewById(R.id.setting_displays_rich_icon).performClick();
        idle(100);
        // Subtracting the first visible position turns adapter position 4 into a child index, so
        // the check reads the row that is actually on screen; "Work mail" gives "W".
        assertEquals("W", letter(list.getChildAt(4 - list.getFirstVisiblePosition())));
    }

    /** The row as the list binds it. */
    private static View row(ListView list, int position) {
        // Passing null as the recycled view builds a fresh row, whether or not that position is on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static ImageView icon(View row) {
        return row.findViewById(R.id.url_account_icon);
    }

    private static String letter(View row) {
        return ((TextView) row.findViewById(R.id.url_account_icon_text)).getText().toString();
    }
}
