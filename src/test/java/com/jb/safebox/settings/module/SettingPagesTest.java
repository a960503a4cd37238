/*
 * Tests settings pages one by one: the display switches as seen on the launcher's password sheet,
 * the cloud page's usage and transfer state, the about links, the feedback mail, and the
 * list-selection page's result. text reads a TextView's text. startedService drains the services a
 * screen started and keeps the last one with a given action. passwordShown asks UrlAccountHelper
 * to show an account on the launcher and reads the password field there, so display settings can
 * be checked where they take effect.
 */
package com.jb.safebox.settings.module;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.amazon.StoragePaths;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.safebox.settings.view.DeskSettingItemCheckBoxView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last service request with this action the screen made. */
    private static Intent startedService(Activity activity, String action) {
        // Each call drains every service started so far, so two calls for different actions on the
        // same batch would leave the second one empty; when several match, the last one wins.
        Intent found = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null; ) {
            found = action.equals(next.getAction()) ? next : found;
        }
        return found;
    }

    private static String passwordShown(Activity launcher, UrlAccount account) {
        UrlAccountHelper.showAccountInfo(account, 0xff3366cc);
        // Idling lets the shown info reach the launcher's views before the field is read.
        ShadowLooper.idleMainLooper();
        return text(launcher, R.id.url_account_pwd);
    }

    @Test
    public void displaySwitchesReachThePasswordSheet() {
        SettingsTestSupport.unlock("123456");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        UrlAccount account = new UrlAccount();
        account.setName("Mail");
        account.setAccount("me");
        account.setPassword("pa55word");
        // With default settings the password is hidden on the sheet.
        assertEquals("********", passwordShown(launcher, account));

        SettingDisplayActivity display = Robolectric.buildActivity(SettingDisplayActivity.class).setup().get();
        display.findViewById(R.id.setting_hidden_password).performClick();
        // Both switches are clicked once, and the launcher's sheet then shows the password in
        // plain text.
        display.findViewById(R.id.setting_displays_rich_icon).performClick();
        assertEquals("pa55word", passwordShown(launcher, account));

        // A new page reads the saved settings, so both switches showing unchecked proves the
        // clicks were stored.
        display = Robolectric.buildActivity(SettingDisplayActivity.class).setup().get();
        assertFalse(((DeskSettingItemCheckBoxView) display.findViewById(R.id.setting_hidden_password)).getIsCheck());
        assertFalse(((DeskSettingItemCheckBoxView) display.findViewById(R.id.setting_displays_rich_icon)).getIsCheck());
    }

    @Test
    public void cloudPageShowsUsageAndTransfers() throws Exception {
        SettingsTestSupport.unlock("123456");
        SettingsTestSupport.login("user@mail.example", "custom-key");
        SettingCloudActivity cloud = Robolectric.buildActivity(SettingCloudActivity.class).setup().get();
        // Opening the page must ask a service to fetch the images folder.
        assertEquals(StoragePaths.IMAGES_DIR, startedService(cloud, "action_fetch_all_data").getStringExtra("extra_fetch_dir"));

        // The listing of the images folder: 512 MB used of the 50 GB a basic account has.
        Folder images = new Folder(StoragePaths.IMAGES_DIR);
        // 512 << 20 is 536,870,912 bytes, which is 512 MB.
        images.setTotalSize(512L << 20);
        EventBus.getDefault().post(new EventMessages.PurchaseEvent(images, StoragePaths.IMAGES_DIR));
        // until waits for a slash in the size text, the sign that the posted listing has been
        // handled.
        CloudTest.until(() -> text(cloud, R.id.tv_cloud_size).contains("/"));
        // 512 MB of 50 GB is 512 / 51,200 = 0.01, shown as the percentage 1.0.
        assertEquals("1.0", text(cloud, R.id.tv_cloud_size_percent));
        assertEquals("512.0 MB/50.0 GB", text(cloud, R.id.tv_cloud_size));

        EventBus.getDefault().post(new EventMessages.ItemSelectedEvent(1, "a.gosafebox"));
        EventBus.getDefault().post(new EventMessages.ItemSelectedEvent(1, "b.gosafebox"));
        EventBus.getDefault().post(new EventMessages.ItemSelectedEvent(2, "c.gosafebox"));
        // The looper is idled after each batch of events, so their handling reaches the state text
        // and the sync icon before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("1 downloading", text(cloud, R.id.tv_cloud_state));
        assertTrue(cloud.findViewById(R.id.iv_cloud_sync).getAnimation() != null);
        EventBus.getDefault().post(new EventMessages.TabSelectedEvent(2, "c.gosafebox"));
        EventBus.getDefault().post(new EventMessages.ItemLongPressEvent(2, "a.gosafebox"));
        ShadowLooper.idleMainLooper();
        assertEquals("1 uploading", text(cloud, R.id.tv_cloud_state));
        EventBus.getDefault().post(new EventMessages.ItemLongPressEvent(2, "b.gosafebox"));
        ShadowLooper.idleMainLooper();
        // After the events for the remaining names, nothing is in progress: the state reads
        // complete and the sync icon has no animation.
        assertEquals(cloud.getString(R.string.setting_cloud_backup_complete), text(cloud, R.id.tv_cloud_state));
        assertNull(cloud.findViewById(R.id.iv_cloud_sync).getAnimation());

        cloud.findViewById(R.id.setting_wifi_synchronous).performClick();
        // The switch was on before, so one click turns Wi-Fi sync off in the settings.
        assertFalse(SettingsPreferences.getInstance().isCloudWifiSync());
        // The default of true makes this check fail if the service request lacks the extra.
        assertFalse(startedService(cloud, "action_wifi_sync").getBooleanExtra("extra_wifi_sync", true));

        cloud.findViewById(R.id.tv_cloud_vip).performClick();
        assertEquals(SettingVipActivityForUserC.class.getName(),
                shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutLinksAndFeedbackMail() {
        SettingsTestSupport.unlock("123456");
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        assertEquals("Version 1.0", text(about, R.id.help_version));
        about.findViewById(R.id.about_user_agreement).performClick();
        // Each link is started as an intent whose data is the URL from its string resource.
        assertEquals(about.getString(R.string.setting_url_user_agreement),
                shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_privacy_policy).performClick();
        assertEquals(about.getString(R.string.setting_url_privacy_policy),
                shadowOf(about).getNextStartedActivity().getDataString());

        SettingFeedbackActivity feedback = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        // With no content, send only toasts and starts nothing.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(feedback.getString(R.string.feedback_no_content), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("The lock works.");
        feedback.findViewById(R.id.feedback_send).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        // The mail is sent with SENDTO to a mailto address, and the typed text goes in as the body
        // extra.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("The lock works.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTappedSelectionRowIsHandedBack() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DeskSettingBaseListSelectionActivity.class)
                .putExtra("selections", new String[] {"1 minute", "5 minutes", "Never"}).putExtra("selected", 0);
        DeskSettingBaseListSelectionActivity selection = Robolectric.buildActivity(DeskSettingBaseListSelectionActivity.class, start).setup().get();
        ListView list = (ListView) selection.findViewById(R.id.list);
        // The click passes position 2 with no view, so the page must work from the position alone.
        list.performItemClick(null, 2, 2);
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        // The -1 default fails the check if the extra is missing; the result holds index 2, the
        // last choice.
        assertEquals(2, shadowOf(selection).getResultIntent().getIntExtra("selected", -1));
    }
}
