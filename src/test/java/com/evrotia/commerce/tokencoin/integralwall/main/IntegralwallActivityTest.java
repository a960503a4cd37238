/*
 * Robolectric walk through the offer wall activity. With no Google account it shows the error
 * view; once two accounts are added, the retry's account dialog picks the second, which gets the
 * coin account and a list of four ads. The test then opens and closes the help dialog, taps one
 * ad's get button, and has that app installed and running, until OfferWallStandIn,
 * TokenCoinManager and the banner all show 500 coins.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.CoinRig;
import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.jb.safebox.CloudTest;
import com.jb.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.OfferWallStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegralwallActivityTest {

    private static final Application APP = RuntimeEnvironment.getApplication();

    @Test
    public void wallLogsInListsAdsAndPaysForAnInstalledAndOpenedApp() throws Exception {
        // No Google account: the coin account cannot be had, the error page offers a retry.
        CoinRig.start();
        // setup runs create, start and resume; the error view appears only later, so it is waited
        // for.
        ActivityController<IntegralwallActivity> controller =
                Robolectric.buildActivity(IntegralwallActivity.class).setup();
        IntegralwallActivity wall = controller.get();
        View error = wall.findViewById(R.id.data_parser_error_view);
        CloudTest.waitFor(() -> error.getVisibility() == View.VISIBLE);

        // Two Google accounts: the retry asks which one; the second one gets the coin account.
        android.accounts.AccountManager google = android.accounts.AccountManager.get(APP);
        // The accounts are added after start, so only the retry sees them.
        shadowOf(google).addAccount(new Account("first@example.com", "com.google"));
        shadowOf(google).addAccount(new Account("wall@example.com", "com.google"));
        error.findViewById(R.id.request_fail_refresh).performClick();
        ShadowLooper.idleMainLooper();
        Dialog login = ShadowDialog.getLatestDialog();
        ListView accounts = login.findViewById(R.id.login_dialog_listview_id);
        // Position 1 selects the second account in the dialog's list.
        accounts.performItemClick(accounts.getChildAt(1), 1, 1);
        login.findViewById(R.id.login_dialog_ok_id).performClick();
        ListView list = wall.findViewById(R.id.integralwall_ad_list);
        CloudTest.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 4);
        // Only the picked address has a record on the server: it has 0 coins, while the other
        // reads -1.
        assertEquals(0, OfferWallStandIn.coins("wall@example.com"));
        assertEquals(-1, OfferWallStandIn.coins("first@example.com"));
        assertEquals(View.GONE, wall.findViewById(R.id.loading_view).getVisibility());

        // The banner's help opens the help dialog; its button closes it.
        wall.bannerView.findViewById(R.id.help).performClick();
        ShadowLooper.idleMainLooper();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.get_it).performClick();
        assertFalse(help.isShowing());

        // Tapping the weather ad records the click and sends to the store.
        list.measure(480, 2000);
        // A ListView creates its rows only during layout. The raw ints carry no mode bits, so
        // measure gets UNSPECIFIED specs, and layout then fixes the list at 480 × 2000 px.
        list.layout(0, 0, 480, 2000);
        View row = null;
        // The row is found by its ad's package name rather than by position; if several matched,
        // the last would be kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof AdListItemView
                    && "com.example.weather".equals(((AdListItemView) child).getData().getPackageName())) {
                row = child;
            }
        }
        // The row keeps its height as the adapter inflates it, the reward above the get button.
        assertEquals(CommonUtils.dpToPxInt(80), row.getHeight());
        // Tapping the get button sets the ad's record to status 0 and starts a store link for the
        // package.
        row.findViewById(R.id.tokencoin_get).performClick();
        IntegralWallManager manager = IntegralWallManager.getInstance(APP);
        assertEquals(0, manager.findAdRecord("com.example.weather").status);
        assertEquals("market://details?id=com.example.weather",
                shadowOf(wall).getNextStartedActivity().getData().toString());

        // Installed, then opened: the app's coins are earned and the banner shows the balance.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.weather";
        // The package is installed on the shadow device and the added-package broadcast is sent,
        // after which the record's status is expected to turn 1.
        shadowOf(APP.getPackageManager()).installPackage(app);
        APP.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        CloudTest.waitFor(() -> manager.findAdRecord("com.example.weather").status == 1);
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
        running.processName = "com.example.weather";
        running.pkgList = new String[] {"com.example.weather"};
        // Makes the app show up as a running process, by both its process name and its package
        // list.
        shadowOf((ActivityManager) APP.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(running));
        // Moves the main looper's clock 11 s ahead, running every task that falls due in that
        // span.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        CloudTest.waitFor(() -> OfferWallStandIn.coins("wall@example.com") == 500);
        // A forced load with no callback refreshes the local balance from the server; the banner
        // text is then polled until it includes 500.
        AccountManager.getInstance(APP).loadCoinInfo(AccountManager.TokenCoinLoadControl.Always, null);
        TextView coins = wall.bannerView.findViewById(R.id.integral_banner_coin);
        CloudTest.waitFor(() -> TokenCoinManager.getInstance(APP).getTotalCoin() == 500
                && coins.getText().toString().contains("500"));
        controller.destroy();
    }
}
