/*
 * Tests the settings hub reached from the launcher's side menu. The open helper clicks a hub row,
 * runs the looper and returns the first activity class CloudTest records as started, or null if
 * none. Each row is checked against its page, then the cloud row is checked both logged out, where
 * it asks to log in, and logged in, where it opens the cloud page.
 */
package com.jb.safebox.settings.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.utils.view.ViewLayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    /**
     * Returns only the first recorded start, and null when the click started nothing, as the
     * logged-out cloud row does.
     */
    private static String open(Activity hub, int row) {
        hub.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        List<String> next = CloudTest.startedActivities();
        return next.isEmpty() ? null : next.get(0);
    }

    @Test
    public void sideMenuOpensTheHubAndItsPages() {
        SettingsTestSupport.unlock("123456");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.setting).performClick();
        // One second of looper time lets the side menu's click start the settings activity before
        // its intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        // The hub is built from the launcher's own intent, so it gets any extras the launcher put
        // on it.
        Activity hub = Robolectric.buildActivity(SettingMainActivity.class, settings).setup().get();

        assertEquals(SettingSecurityActivity.class.getName(), open(hub, R.id.setting_security));
        assertEquals(SettingDisplayActivity.class.getName(), open(hub, R.id.setting_display));
        assertEquals(SettingVipActivityForUserC.class.getName(), open(hub, R.id.setting_vip));
        assertEquals(SettingAboutActivity.class.getName(), open(hub, R.id.setting_about));
        assertEquals(SettingFeedbackActivity.class.getName(), open(hub, R.id.setting_feedback));

        // Logged out, the cloud row asks to log in; its button leads to the main screen's login.
        assertNull(open(hub, R.id.setting_cloud));
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.login_tips_confirm),
                ((TextView) login.findViewById(R.id.confirm_title_tv)).getText().toString());
        login.findViewById(R.id.confirm_right_button_tv).performClick();
        assertEquals(LauncherActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The layer manager is a singleton, so the launcher's login layer is checked through it.
        assertTrue(ViewLayerManager.getInstance().isVisible(R.id.layer_login));

        // After logging in, the same hub's cloud row opens the cloud page directly.
        SettingsTestSupport.login("user@mail.example", "custom-key");
        assertEquals(SettingCloudActivity.class.getName(), open(hub, R.id.setting_cloud));
        hub.findViewById(R.id.bt_back).performClick();
        assertTrue(hub.isFinishing());
    }
}
