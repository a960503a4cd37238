/*
 * Robolectric test of buying a commodity with coins through IntegralWallManager.exchange. It
 * covers refusals with no account and with too few coins, a purchase once the balance covers the
 * price, and a refused commodity bought later through the offer the wall activity shows. Balances
 * are checked both in TokenCoinManager and on OfferWallStandIn.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.evrotia.commerce.tokencoin.CoinRig;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.main.IntegralwallActivity;
import com.jb.safebox.CloudTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.OfferWallStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    private static final Application APP = RuntimeEnvironment.getApplication();

    /** Each result a callback heard: "ok" or the failure reason. */
    private static IntegralWallManager.PurchaseCallback recorder(final List<String> heard) {
        // The reason becomes a string so the list's toString reads, for example, "[1, 2]".
        return new IntegralWallManager.PurchaseCallback() {
            public void onPurchaseSuccess(CommodityInfo info) {
                heard.add("ok");
            }

            public void onPurchaseFailure(CommodityInfo info, int reason) {
                heard.add("" + reason);
            }
        };
    }

    @Test
    public void coinsBuyTheCommodityOnceTheyCoverItAndTheWallOffersItThen() throws Exception {
        CoinRig.start("swap@example.com");
        IntegralWallManager manager = IntegralWallManager.getInstance(APP);
        TokenCoinManager coins = TokenCoinManager.getInstance(APP);
        // The price is 500 coins, as the balances show: 800 before the purchase and 300 after it.
        CommodityInfo days = new CommodityInfo("VIP 3 days", 500, 500);
        // Callbacks may arrive from other threads while the test reads the list, so a
        // copy-on-write list is used.
        List<String> heard = new CopyOnWriteArrayList<String>();

        // No coin account yet, then too few coins: refused at once, nothing sent.
        manager.exchange(APP, TokenCoinManager.TYPE_INTEGRAL, days, recorder(heard));
        CoinRig.login();
        manager.exchange(APP, TokenCoinManager.TYPE_INTEGRAL, days, recorder(heard));
        // Both refusals are asserted without waiting, so they are reported during the exchange
        // calls themselves.
        assertEquals("[1, 2]", heard.toString());

        // 800 coins: the order goes through, the callback hears it once, the answer leaves 300.
        CoinRig.earn("11", "101");
        CoinRig.earn("12", "102");
        heard.clear();
        // This callback is kept and passed again below, so the purchase made later from the wall's
        // dialog is heard in the same list.
        IntegralWallManager.PurchaseCallback first = recorder(heard);
        manager.exchange(APP, TokenCoinManager.TYPE_INTEGRAL, days, first);
        CloudTest.waitFor(() -> heard.size() == 1);
        assertEquals("[ok]", heard.toString());
        assertEquals(300, coins.getTotalCoin());
        assertEquals(300, OfferWallStandIn.coins("swap@example.com"));
        // A successful purchase clears the current commodity; a refused one keeps it, as checked
        // below.
        assertNull(manager.getCurrentCommodity());

        // 300 coins: refused, the commodity kept; once 1000 coins are synced the wall offers it,
        // and its OK buys it for the same callback.
        heard.clear();
        manager.exchange(APP, TokenCoinManager.TYPE_INTEGRAL, days, first);
        assertEquals("[2]", heard.toString());
        assertSame(days, manager.getCurrentCommodity());
        CoinRig.earn("13", "103");
        // setup brings the activity through resume, and idling the main looper lets it show its
        // offer for the kept commodity; the offer's positive button is then pressed.
        ActivityController<IntegralwallActivity> wall = Robolectric.buildActivity(IntegralwallActivity.class).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudTest.waitFor(() -> heard.size() == 2);
        assertEquals("[2, ok]", heard.toString());
        // 1000 − 500 leaves 500, both on the server and locally.
        assertEquals(500, OfferWallStandIn.coins("swap@example.com"));
        assertEquals(500, coins.getTotalCoin());
        wall.destroy();
    }
}
