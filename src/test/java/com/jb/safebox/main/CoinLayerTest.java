/*
 * Drives the free-VIP layer opened from the launcher's side menu, using rigged coin and VIP
 * services. With too few coins the purchase fails and leaves the balance, and "get more" starts
 * the offer wall activity and closes the layer. After more coins are earned, the same card is
 * bought. VipRig.start must run before its launcher is taken.
 */
package com.jb.safebox.main;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.CoinRig;
import com.evrotia.commerce.tokencoin.integralwall.main.IntegralwallActivity;
import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.vip.VipManager;
import com.jb.safebox.vip.VipRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import standin.OfferWallStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinLayerTest {

    private static final Application APP = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // @After runs even when an assertion failed, so the VIP rig is closed after every test.
        VipRig.close();
    }

    @Test
    public void sideMenuOpensTheCardsAndEnoughCoinsBuyVipDays() throws Exception {
        VipRig.start();
        // The same account goes to the coin rig and the sign-in, and OfferWallStandIn is read with
        // it below, so balances and VIP time belong to the signed-in user.
        CoinRig.start("layer@example.com");
        CloudTest.signIn("layer@example.com");
        CoinRig.login();
        CoinRig.earn("11", "101");
        LauncherActivity launcher = VipRig.launcher().get();

        // 300 coins: the 5-day card is picked, and it costs more than the coins.
        IntegralWallLayer layer = openLayer(launcher);
        layer.findViewById(R.id.btn_get_it_free).performClick();
        idle(1000);
        assertEquals(APP.getString(R.string.get_pro_fail), text(layer, R.id.tv_result_title));
        // The card needs 1000 coins, more than the 300 held, so nothing is spent.
        assertEquals(APP.getString(R.string.coin_need, 1000), text(layer, R.id.tv_desc_1));
        assertEquals(300, OfferWallStandIn.coins("layer@example.com"));

        // "Get more" opens the offer wall and closes the layer.
        layer.findViewById(R.id.btn_get_more).performClick();
        // getNextStartedActivity only reads the recorded intent; the offer wall itself is not
        // launched.
        assertEquals(IntegralwallActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        idle(100);
        // findViewById gives null once the layer has left the launcher's view tree.
        assertEquals(null, launcher.findViewById(R.id.layer_get_vip_free));

        // 1500 coins: the 5-day card again, bought now; the user is a VIP.
        CoinRig.earn("12", "102");
        CoinRig.earn("13", "103");
        layer = openLayer(launcher);
        layer.findViewById(R.id.btn_get_it_free).performClick();
        // The purchase result is polled for, not idled for a fixed time.
        CloudTest.waitFor(() -> APP.getString(R.string.get_pro_success).equals(text(launcher, R.id.tv_result_title)));
        assertTrue(VipManager.getInstance(APP).isVip());
        // 1500 coins less the 1000-coin card leaves 500.
        assertEquals(500, OfferWallStandIn.coins("layer@example.com"));
        // Four days in milliseconds (4 × 86,400,000) is below the five bought, which leaves slack
        // for the time passed since the purchase.
        assertTrue(OfferWallStandIn.vipUntil("layer@example.com") > System.currentTimeMillis() + 4 * 86400000L);
    }

    /**
     * Fails unless the side-menu entry is visible, then runs 3 s of main-looper time so the layer
     * is attached; gives null if it is not.
     */
    private static IntegralWallLayer openLayer(LauncherActivity launcher) {
        View getFree = launcher.findViewById(R.id.get_pro_free);
        assertEquals(View.VISIBLE, getFree.getVisibility());
        getFree.performClick();
        idle(3000);
        return launcher.findViewById(R.id.layer_get_vip_free);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * The cast throws ClassCastException for a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(LauncherActivity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
