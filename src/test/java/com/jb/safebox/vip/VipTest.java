/*
 * Covers the VIP flows against servers and a billing service that run inside the test. The flows
 * are: the VIP state fetched for a signed-in account with its refresh cooldown; the VIP page's
 * offline, login and already-subscribed paths; the report of a subscription owned in billing; a
 * paid purchase verified with the server; the limits on the buying tips and the discount dialog;
 * the trial offer; and the reminder notification. Each test begins with VipRig.start, which drops
 * the app's singletons and returns the billing service object. The @After method destroys every
 * screen VipRig opened. Waits on network answers use CloudTest.waitFor or settle, and main-thread
 * work is run with ShadowLooper.
 */
package com.jb.safebox.vip;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.subscription.BillingHelper;
import com.android.vending.billing.utils.IabBroadcastReceiver;
import com.jb.safebox.CloudTest;
import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.UserProfileManager;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.safebox.settings.module.SettingMainActivity;
import com.jb.safebox.service.VIPNotiService;
import com.jb.safebox.settings.module.SettingVipActivityForUserC;
import com.jb.safebox.vip.trial.TrialVipActivity;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * The application that supplies every test's system services and strings.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // Destroys the screens opened through VipRig, so that activities left from one test do not
        // handle the events the next test posts.
        VipRig.close();
    }

    @Test
    public void vipStateComesFromTheServerWithItsCooldownsAndDrivesTheSideMenuAndQuota() throws Exception {
        VipRig.start();
        CloudTest.signIn("state@example.com");
        LauncherActivity launcher = VipRig.launcher().get();
        VipManager vip = VipManager.getInstance(launcher);
        // The main screen's resume asked the server: not a VIP.
        CloudTest.waitFor(() -> vip.expireTime != 0);
        assertEquals(0, vip.getVipState());
        assertEquals(R.drawable.avatar_login, avatar(launcher));
        // Non-VIP quota, kept so it can be compared with the VIP quota at the end.
        int freeQuota = quota();

        // The account takes the server's trial elsewhere; within the hour a refresh asks nothing.
        AtomicBoolean taken = new AtomicBoolean();
        // Takes the trial on the server directly, outside the app, so the app's state still says
        // not VIP.
        AmazonApi.purchase("com.jb.safebox.vip.trial", ok(taken));
        CloudTest.waitFor(taken::get);
        AtomicInteger asked = new AtomicInteger(-1);
        // An unforced refresh within the hour calls back at once with failure (0) and asks
        // nothing; the start value of -1 would stay if the callback never ran.
        vip.refreshVipStatus(false, (succeed, state) -> asked.set(succeed ? 1 : 0));
        assertEquals(0, asked.get());
        assertFalse(vip.isVip());

        // A forced refresh: a lifetime (trial) VIP, with its days left in the side menu.
        vip.refreshVipStatus(true);
        TextView daysLeft = launcher.findViewById(R.id.trial_remain_day);
        // The days-left label turns visible once the new state reaches the side menu.
        CloudTest.waitFor(() -> daysLeft.getVisibility() == View.VISIBLE);
        assertTrue(vip.isLifetimeVip());
        assertEquals("3 days", daysLeft.getText().toString());
        assertEquals(R.drawable.avatar_vip, avatar(launcher));
        // The cloud quota is the VIP one.
        assertTrue(quota() > freeQuota);
    }

    /**
     * Fetches the profile and returns its capacity in MB. The wait ends only on a non-zero
     * capacity, so a profile with zero capacity never satisfies it.
     */
    private static int quota() throws Exception {
        AtomicInteger capacity = new AtomicInteger();
        UserProfileManager.fetchProfile(info -> capacity.set(info.capacityMb));
        CloudTest.waitFor(() -> capacity.get() != 0);
        return capacity.get();
    }

    @Test
    public void vipPageSendsToLoginWarnsOfflineEndsUnpaidAndTellsTheSubscribed() throws Exception {
        BillingServiceStandIn play = VipRig.start();
        ActivityController<LauncherActivity> main = VipRig.launcher();
        LauncherActivity launcher = main.get();
        // Side menu, "advanced features": the VIP page.
        launcher.findViewById(R.id.bt_advance_features).performClick();
        // 600 ms lets the side menu's delayed start of the page run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingVipActivityForUserC.class.getName(), page.getComponent().getClassName());
        SettingVipActivityForUserC vipPage = VipRig.open(SettingVipActivityForUserC.class, page);

        // Offline: told so.
        ConnectivityManager cm = (ConnectivityManager) APP.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the next button shows the network toast; the saved network info
        // is put back right after.
        shadowOf(cm).setActiveNetworkInfo(null);
        vipPage.findViewById(R.id.tv_next).performClick();
        assertEquals(APP.getString(R.string.webview_error_tip_connect_to_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Logged out: sent to log in; after the login the purchase goes on and ends unpaid.
        vipPage.findViewById(R.id.tv_next).performClick();
        assertNotNull(vipPage.findViewById(R.id.et_email));
        CloudTest.signIn("page@example.com");
        ShadowLooper.idleMainLooper();
        // After the login the purchase goes on, but billing is unpaid, so no purchase intent is
        // sent and the state stays 0.
        assertNull(shadowOf(vipPage).getLastIntentSenderRequest());
        assertEquals(0, VipManager.getInstance(APP).getVipState());

        // From settings: the same page. A user who already owns a subscription on Play is told so.
        SettingMainActivity settings = VipRig.open(SettingMainActivity.class, null);
        settings.findViewById(R.id.setting_vip).performClick();
        Intent fromSettings = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingVipActivityForUserC.class.getName(), fromSettings.getComponent().getClassName());
        // Gives the billing service an owned monthly subscription, then broadcasts the
        // billing-changed action so that BillingHelper reloads its purchases.
        play.addPurchase(APP.getPackageName(), "com.jb.safebox.vip.subs.monthly.65", "owned-1");
        APP.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        CloudTest.waitFor(() -> BillingHelper.getInstance(APP).getPurchase() != null);
        SettingVipActivityForUserC second = VipRig.open(SettingVipActivityForUserC.class, fromSettings);
        second.findViewById(R.id.tv_next).performClick();
        // With a purchase owned, the next button shows the already-purchased dialog instead of
        // buying.
        shown(APP.getString(R.string.setting_vip_already_purchase_dialog_msg));
        // The main screen's next resume re-checks: the server knows no subscription of the account,
        // so the one owned on Play is reported and makes the user VIP.
        main.pause().resume();
        CloudTest.waitFor(() -> VipManager.getInstance(APP).getVipState() == 1);
    }

    @Test
    public void reCheckWithASubscriptionOwnedMakesTheUserVipWhicheverAnswerComesLast() throws Exception {
        BillingServiceStandIn play = VipRig.start();
        ActivityController<LauncherActivity> main = VipRig.launcher();
        CloudTest.signIn("owner@example.com");
        play.addPurchase(APP.getPackageName(), "com.jb.safebox.vip.subs.monthly", "owned-2");
        APP.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        CloudTest.waitFor(() -> BillingHelper.getInstance(APP).getPurchase() != null);
        main.pause().resume();
        // Lets the resume's requests, the status fetch and the report, finish first.
        CloudTest.settle();
        // The VIP state the server gave before it took the report comes in last.
        new VipStatusCallback(VipManager.getInstance(APP), AccountManager2.currentAccount().accessToken, null)
                .onSuccess("{\"services\":[{\"id\":0}]}");
        CloudTest.settle();
        // The stale answer lists a service with id 0, yet the state stays 1: the reported
        // subscription is not undone by an answer that arrives later.
        assertEquals(1, VipManager.getInstance(APP).getVipState());
    }

    @Test
    public void paidPurchaseIsVerifiedReportedAndMakesTheUserVip() throws Exception {
        BillingServiceStandIn play = VipRig.start();
        LauncherActivity launcher = VipRig.launcher().get();
        SettingVipActivityForUserC page = VipRig.open(SettingVipActivityForUserC.class, null);

        // Results that are no paid purchase change nothing.
        shadowOf(launcher).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        shadowOf(launcher).callOnActivityResult(10002, Activity.RESULT_OK, new Intent());
        assertFalse(VipManager.getInstance(APP).isVip());

        // The yearly plan, paid after the login it needs: Play's result (request 10001) is
        // verified with the server.
        play.payNextPurchase(APP, "paid-1");
        page.findViewById(R.id.layout_vip_yearly).performClick();
        page.findViewById(R.id.tv_next).performClick();
        CloudTest.signIn("buyer@example.com");
        // The purchase flow starts only after the login, so the test waits for the billing intent
        // it sends.
        CloudTest.waitFor(() -> shadowOf(page).getLastIntentSenderRequest() != null);
        assertEquals(10001, shadowOf(page).getLastIntentSenderRequest().requestCode);
        // Feeds the paid result back as the billing flow would, under request 10001.
        shadowOf(page).callOnActivityResult(10001, Activity.RESULT_OK, play.paidResult());
        // The page shows its VIP layout once the server has verified the purchase.
        CloudTest.waitFor(() -> page.findViewById(R.id.layout_vip).getVisibility() == View.VISIBLE);
        assertTrue(VipManager.getInstance(APP).isVip());
        assertEquals(R.drawable.avatar_vip, avatar(launcher));
        // The server holds it: a forced refresh keeps the subscribed state.
        AtomicBoolean refreshed = new AtomicBoolean();
        // The forced refresh succeeds and keeps state 1, so the server has the purchase on record.
        VipManager.getInstance(APP).refreshVipStatus(true, (ok, state) -> refreshed.set(ok));
        CloudTest.waitFor(refreshed::get);
        assertEquals(1, VipManager.getInstance(APP).getVipState());
    }

    @Test
    public void buyingTipsNeedALoginAndTheDiscountShowsAtMostTwice() throws Exception {
        VipRig.start();
        ActivityController<LauncherActivity> main = VipRig.launcher();
        // A free limit reached while logged out: asked to log in first.
        EventBus.getDefault().post(new EventMessages.IndexEvent(0));
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(APP.getString(R.string.login_tips_confirm_des)));

        // Logged in: the buying tips; the monthly plan's flow ends unpaid.
        CloudTest.signIn("tips@example.com");
        EventBus.getDefault().post(new EventMessages.IndexEvent(0));
        ShadowLooper.idleMainLooper();
        // Once logged in, the same event shows the buying tips.
        Dialog tips = shown(APP.getString(R.string.cloud_image_outof_count));
        tips.findViewById(R.id.tv_subs_monthly).performClick();
        // Picking the monthly plan closes the tips; with billing unpaid, no purchase intent
        // follows and the user stays non-VIP.
        assertFalse(tips.isShowing());
        assertNull(shadowOf(main.get()).getLastIntentSenderRequest());
        assertFalse(VipManager.getInstance(APP).isVip());

        // After a limit (as the limit screens mark it) the main screen offers the discount on its
        // next resume, two times at most.
        int offers = 0;
        // Three rounds, each marking a limit again and then resuming the main screen. A round
        // counts as an offer only if a new dialog appeared and it has the original-price view.
        for (int i = 0; i < 3; i++) {
            VipManager.setDiscountShowLimitDialog(APP, true);
            int before = ShadowDialog.getShownDialogs().size();
            main.pause().resume();
            ShadowLooper.idleMainLooper();
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            if (dialogs.size() > before && dialogs.get(dialogs.size() - 1).findViewById(R.id.tv_price_in_original) != null) {
                offers++;
                assertEquals(APP.getString(R.string.vip_annual_old_price), ((TextView) dialogs.get(dialogs.size() - 1)
                        .findViewById(R.id.tv_price_in_original)).getText().toString());
                // Dismisses the offer, so the next round starts with no dialog on top.
                dialogs.get(dialogs.size() - 1).findViewById(R.id.tv_cancel).performClick();
            }
        }
        // Only two of the three rounds showed the offer, so the main screen caps it at two.
        assertEquals(2, offers);
    }

    @Test
    public void trialOfferMakesALifetimeVipWithItsDaysLeft() throws Exception {
        VipRig.start();
        CloudTest.signIn("trial@example.com");
        LauncherActivity launcher = VipRig.launcher().get();
        // A login's last step asks for the trial offer; the server offers one.
        VipManager.getInstance(APP).loadTrialVip();
        Intent[] offer = new Intent[1];
        // getNextStartedActivity consumes each intent it returns, so the assignment inside the
        // lambda keeps the one that matched.
        CloudTest.waitFor(() -> (offer[0] = shadowOf(APP).getNextStartedActivity()) != null && offer[0].getComponent() != null
                && offer[0].getComponent().getClassName().equals(TrialVipActivity.class.getName()));
        TrialVipActivity trial = VipRig.open(TrialVipActivity.class, offer[0]);
        trial.findViewById(R.id.tv_trial_btn).performClick();
        // Taking the trial finishes the page once the server has answered; the toast names 3 days.
        CloudTest.waitFor(trial::isFinishing);
        assertEquals(APP.getString(R.string.vip_trial_success, 3), ShadowToast.getTextOfLatestToast());
        assertTrue(VipManager.getInstance(APP).isLifetimeVip());
        TextView daysLeft = launcher.findViewById(R.id.trial_remain_day);
        CloudTest.waitFor(() -> daysLeft.getVisibility() == View.VISIBLE);
        assertEquals("3 days", daysLeft.getText().toString());

        // Without an offer the page hands over to the main screen.
        TrialVipActivity none = Robolectric.buildActivity(TrialVipActivity.class).create().get();
        assertTrue(none.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reminderNotifiesANonVipAtMostThreeTimes() throws Exception {
        VipRig.start();
        VipRig.launcher();
        // The alarm that the main screen set fires a day on.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) APP.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Keeps the alarm whose saved intent has the vip_notification action; if no such alarm
            // was set, reminder stays null and send throws.
            if ("vip_notification".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                reminder = alarm;
            }
        }
        // Fires the PendingIntent as the alarm would when it goes off.
        reminder.operation.send();
        // It starts VIPNotiService (the host runs it): the first reminder; later starts add two.
        NotificationManager nm = (NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE);
        CloudTest.waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals(APP.getString(R.string.get_vip_free_notification_title),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        int shown = 1;
        // Three more starts follow, each on a cleared notification list, so shown counts only what
        // each start posts. The total of 3 means that, after the first reminder, the three starts
        // together add two and one of them adds nothing.
        for (int i = 0; i < 3; i++) {
            nm.cancelAll();
            // A fresh service each time, started with flags 0 and start id i.
            Robolectric.buildService(VIPNotiService.class).create().startCommand(0, i);
            shown += shadowOf(nm).size();
        }
        assertEquals(3, shown);
    }

    private static Dialog shown(String text) {
        // Checks the latest dialog, so it must be called right after the action that shows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Searches the dialog's whole view tree; findViewsWithText matches views whose text
        // contains the string, ignoring case.
        assertNotNull(text(dialog.getWindow().getDecorView(), text));
        return dialog;
    }

    private static int avatar(Activity launcher) {
        // Compares drawables by the resource id that Robolectric's shadow records they were
        // created from.
        return shadowOf(((ImageView) launcher.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId();
    }

    private static View text(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Marks done on success and throws on failure, so a failed request raises an exception where
     * the callback runs, instead of leaving the wait to time out.
     */
    private static HttpCallback ok(AtomicBoolean done) {
        return new HttpCallback() {
            public void onSuccess(String result) {
                done.set(true);
            }

            public void onFailure(int status, int reason, String description) {
                throw new IllegalStateException(description);
            }
        };
    }
}
