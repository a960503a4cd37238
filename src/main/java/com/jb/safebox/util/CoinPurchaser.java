package com.jb.safebox.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.main.IntegralwallActivity;
import com.evrotia.commerce.tokencoin.manager.IntegralWallSettings;
import com.evrotia.commerce.tokencoin.manager.ProductInfo;
import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.AppUtils;
import com.jb.utils.BaseApplication;
import com.jb.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's side of the offer wall: opens the wall, swaps the coins earned there for VIP days
 * (the three cards of 3, 5 and 30 days) and reminds non-VIP users of it.
 */
public class CoinPurchaser {

    /**
     * Coins each card costs and the VIP days it gives, in card order.
     */
    private static final int[] COIN_PRICES = {500, 1000, 3000};
    private static final int[] VIP_DAYS = {3, 5, 30};

    private static final int NOTIFICATION_ID = 1001;
    private static final String NOTIFICATION_CHANNEL = "vip";

    private static CoinPurchaser instance;

    public static synchronized CoinPurchaser getInstance() {
        if (instance == null) {
            instance = new CoinPurchaser();
        }
        return instance;
    }

    /**
     * Starts the offer-wall SDK again once the Google account may be read, so it finds the coin
     * account of that Google account and syncs its coins.
     */
    public static void init(Activity activity) {
        String googleAdId = IntegralWallSettings.getInstance(activity).getPreferences()
                .getString("google_ad_id");
        TokenCoinApi.getInstance(activity).init(ProductInfo.ProductType.Safebox, googleAdId, null);
    }

    public void openIntegralWall(Context context) {
        Intent intent = new Intent(context, IntegralwallActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        AppUtils.startActivitySafely(context, intent);
    }

    /**
     * The side menu's app list is the offer wall.
     */
    public void openAppStore(Context context) {
        openIntegralWall(context);
    }

    /**
     * Coins the card costs; 0 when no card is selected.
     */
    public int getCoinPrice(int index) {
        return index >= 0 && index < COIN_PRICES.length ? COIN_PRICES[index] : 0;
    }

    /**
     * Starts swapping the wall's coins for the card's VIP days; the callback hears the result of
     * the coin order. False, with nothing started, when no card is selected or the coins do not
     * cover it.
     */
    public boolean purchase(Context context, int index, IntegralWallManager.PurchaseCallback callback) {
        int price = getCoinPrice(index);
        if (price <= 0 || TokenCoinManager.getInstance(context).getTotalCoin() < price) {
            return false;
        }
        CommodityInfo commodity = new CommodityInfo(
                "VIP " + VIP_DAYS[index] + " " + context.getString(R.string.days), price, price);
        IntegralWallManager.getInstance(context).exchange(context, TokenCoinManager.TYPE_INTEGRAL,
                commodity, callback);
        return true;
    }

    /**
     * Called once the coin order for the commodity went through: the VIP state is read again
     * from the server, and a FlagEvent tells whether the user is a VIP now.
     */
    public void purchase(CommodityInfo commodity) {
        final Context context = BaseApplication.getInstance();
        VipManager.getInstance(context).refreshVipStatus(true, new AccountManager2.CredentialCallback() {
            @Override
            public void onResult(boolean succeed, String result) {
                EventBus.getDefault().post(new EventMessages.FlagEvent(
                        succeed && VipManager.getInstance(context).isVip()));
            }
        });
    }

    /**
     * Only where the wall can earn coins, and not for subscribers (lifetime VIPs may add days).
     */
    public boolean canGetVipCredits() {
        Context context = BaseApplication.getInstance();
        VipManager vipManager = VipManager.getInstance(context);
        return TokenCoinManager.isIntegralWallAvailable(context)
                && (!vipManager.isVip() || vipManager.isLifetimeVip());
    }

    /**
     * Fades the view in from invisible.
     */
    public ObjectAnimator createShowAnimator(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /**
     * Fades the view out, then takes it out of the layout.
     */
    public ObjectAnimator createHideAnimator(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
        return animator;
    }

    /**
     * Reminds the user that VIP days can be had for coins; a tap opens the app.
     */
    public void showNotification() {
        Context context = BaseApplication.getInstance();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.get_vip_free_notification_title))
                .setContentText(context.getString(R.string.get_vip_free_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Remembers whether the reminder is on.
     */
    public void setNotificationEnabled(boolean enabled) {
        PreferenceHelper.getInstance("default_preference_file")
                .putBoolean("vip_notification_enabled", enabled);
    }
}
