package com.android.vending.billing.subscription;

import android.content.Context;

import com.android.vending.billing.utils.Purchase;
import com.jb.safebox.EventMessages;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.vip.VipJsonParser;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.NetworkUtils;
import com.jb.utils.http.HttpUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Keeps the signed-in account's Play subscription and the VIP server in step: asks the server which
 * subscription the account has (at most once an hour per account, from the main screen's resume),
 * and reports a finished purchase, which makes the user VIP once the server accepts it.
 */
public class SubscriptionChecker {

    static final String QUERY_URL = "https://vip.example/api/v1/subscription/query";

    /**
     * 1 h between two successful checks of the same account.
     */
    private static final long CHECK_INTERVAL = 3600000L;

    private static SubscriptionChecker instance;

    final Context context;

    /**
     * Access token of the account last checked.
     */
    String accessToken;

    /**
     * When the server last answered a check; set by SubscriptionResponseListener.
     */
    long lastCheckTime;

    private boolean subscribed;

    /**
     * A finished purchase waiting for the server to accept its report.
     */
    private Purchase reportedPurchase;

    private SubscriptionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SubscriptionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionChecker(context);
        }
        return instance;
    }

    /**
     * Refreshes the VIP state (within VipManager's cooldowns) and asks the server for the account's
     * subscription; the latter does nothing without a signed-in account or within an hour of the
     * last answer for the same account.
     */
    public void checkSubscription() {
        VipManager.getInstance(context).refreshVipStatusIfStale();
        AccountEntity account = AccountManager2.currentAccount();
        if (account == null) {
            return;
        }
        if (account.accessToken != null && account.accessToken.equals(accessToken)
                && System.currentTimeMillis() - lastCheckTime < CHECK_INTERVAL) {
            return;
        }
        accessToken = account.accessToken;
        BillingHelper.getInstance(context).refreshPurchases();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", String.valueOf(accessToken));
        params.put("package_name", context.getPackageName());
        HttpUtils.postForm(context, NetworkUtils.serverUrl(QUERY_URL), params,
                new SubscriptionResponseListener(this));
    }

    /**
     * A purchase the billing service confirmed: reported to the server with the signed-in
     * account; the account becomes VIP when the server accepts it. Without an account the purchase
     * stays owned on Play and is reported by the first check after login.
     */
    public void onPurchaseFinished(Purchase purchase) {
        AccountEntity account = AccountManager2.currentAccount();
        if (account == null) {
            return;
        }
        accessToken = account.accessToken;
        reportedPurchase = purchase;
        SubscriptionVerifier.verify(purchase, accessToken, new SubscriptionFallbackListener(this));
    }

    /**
     * The server's word on the subscription. A confirmed one makes the user a subscribed VIP at
     * once; a change is posted as a DualStateEvent (old subscription state, VIP now), and an accepted purchase report as
     * a BillingEvent.
     */
    void setSubscribed(boolean subscribed) {
        boolean old = this.subscribed;
        this.subscribed = subscribed;
        if (subscribed) {
            VipManager vipManager = VipManager.getInstance(context);
            if (!VipJsonParser.isSubscribed(vipManager.getVipState())) {
                vipManager.setVipState(1);
            }
            if (reportedPurchase != null) {
                EventBus.getDefault().post(new EventMessages.BillingEvent(reportedPurchase));
                reportedPurchase = null;
            }
        }
        if (old != subscribed) {
            EventBus.getDefault().post(new EventMessages.DualStateEvent(old,
                    VipManager.getInstance(context).isVip()));
        }
    }
}
