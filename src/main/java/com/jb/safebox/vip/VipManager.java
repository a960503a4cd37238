/*
 * Keeps the current VIP state as the service id last reported by the server or set after a
 * purchase, and broadcasts changes over EventBus. refreshVipStatus fetches profiles through
 * AmazonApi and hands the result to VipStatusCallback, which writes back vipState and expireTime.
 * expireTime then throttles later non-forced refreshes. A lifetime state triggers an expiry query,
 * whose answer arrives as a TimestampEvent. Two preference flags plus a show counter decide
 * whether the discount dialog is posted.
 */
package com.jb.safebox.vip;

import android.content.Context;

import com.android.vending.billing.subscription.SubscriptionVerifier;
import com.android.vending.billing.utils.Purchase;
import com.jb.safebox.EventMessages;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;

public class VipManager {
    private static VipManager instance;
    Context context;
    /** 用来做时间间隔控制, 避免刷不必要的网络. */
    long expireTime;
    /**
     * 0 means not VIP, 1 means subscribed and 1000 means lifetime, as VipJsonParser classifies
     * them.
     */
    private int vipState = 0;

    private VipManager(Context context) {
        this.context = context;
    }

    /**
     * Creation is lazy and double-checked; only the first call's Context is stored, and later
     * arguments are ignored.
     */
    public static VipManager getInstance(Context context) {
        if (null == instance) {
            synchronized (VipManager.class) {
                if (null == instance) {
                    instance = new VipManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 当前是否为vip.
     */
    public boolean isVip() {
        return VipJsonParser.isVipActive(vipState);
    }

    public boolean isLifetimeVip() {
        return VipJsonParser.isLifetimeState(vipState);
    }
    
    public int getVipState() {
        return vipState;
    }

    /**
     * 刷新vip状态的方法
     * @param ignoreInterval 是否忽略时间间隔限制, true: 忽略, false:不忽略
     * @param cb network operation done, or it was ignored
     */
    public void refreshVipStatus(boolean ignoreInterval, final AccountManager2.CredentialCallback cb) {
        // With no signed-in account, the callback gets (false, "") and no request is made.
        AccountEntity acct = AccountManager2.currentAccount();
        if (null == acct) {
            if (null != cb) {
                cb.onResult(false, "");
            }
            return;
        }
        final String accountId = acct.accessToken;
        // Forced refreshes skip the throttle; otherwise, before expireTime, the callback gets the
        // same (false, "") as with no account.
        if (!ignoreInterval && isRefreshCoolingDown()) {
            if (null != cb) {
                cb.onResult(false, "");
            }
            return;
        }

        HttpCallback callback = new VipStatusCallback(this, accountId, cb);

        AmazonApi.getProfiles(callback);
    }
    
    public void refreshVipStatus(boolean ignoreInterval) {
        refreshVipStatus(ignoreInterval, null);
    }

    public void refreshVipStatusIfStale() {
        refreshVipStatus(false);
    }

    public void onPurchased(Purchase purchase) {
        AccountEntity acct = AccountManager2.currentAccount();
        final String accountId = acct.accessToken;
        setVipState(1);
        SubscriptionVerifier.verify(purchase, accountId);
        // Blocks non-forced refreshes for 30 minutes (1800000 ms), so an immediate profile fetch
        // cannot replace the state 1 just set.
        expireTime = System.currentTimeMillis() + 1800000L;
    }

    public void setVipState(int state) {
        // The event fires only on a change and carries isVipActive of the new state; for example,
        // going from 1 to 1000 posts true again.
        if (vipState != state) {
            vipState = state;
            EventBus.getDefault().post(
                new EventMessages.VisibilityEvent(VipJsonParser.isVipActive(vipState)));
        }
        // This runs on every call in the lifetime state, even when the state is unchanged, so each
        // successful refresh queries the expiry again.
        if (isLifetimeVip()) {
            queryVipExpiry();
        }
    }

    /**
     * 是否仍在刷新间隔内
     */
    private boolean isRefreshCoolingDown() {
        return (System.currentTimeMillis() < expireTime);
    }

    public void loadTrialVip() {
        AmazonApi.getProfiles(new TrialVipCallback(this));
    }

    public void queryVipExpiry() {
        // Non-lifetime states get an immediate 0 timestamp instead of a request.
        if (!isLifetimeVip()) {
            EventBus.getDefault().post(new EventMessages.TimestampEvent(0L));
        } else {
            AmazonApi.createTrial(vipState, new VipExpiryCallback(this));
        }
    }

    public boolean tryShowDiscountDialog(Context cx) {
        boolean result = false;
        AccountEntity accountEntity = AccountManager2.currentAccount();
        // Requires an account, a network, a non-VIP or lifetime state, at least one trigger flag
        // set, and a show count below 2. The counter is checked last, so it only increments when
        // every other condition passes.
        if (accountEntity != null && NetworkUtils.isNetworkAvailable(cx) && (!isVip() || isLifetimeVip()) && (
                isDiscountEnteredVip(cx) || isDiscountShowLimitDialog(cx))
                && tryIncrementDiscountDialogCount(cx)) {
            // Both triggers are cleared, so one trigger produces at most one dialog.
            setDiscountEnteredVip(cx, false);
            setDiscountShowLimitDialog(cx, false);
            postShowDiscountEvent();
            result = true;
        }
        return result;
    }

    private void postShowDiscountEvent() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(new EventMessages.ViewEvent(new VipDiscountDialog()));
    }

    public static void setDiscountEnteredVip(Context cx, boolean val) {
        PreferenceHelper pref = PreferenceHelper.getInstance("default_preference_file");
        pref.putBoolean("discount_enter_vip_setting", Boolean.valueOf(val));
    }

    private static boolean isDiscountEnteredVip(Context cx) {
        PreferenceHelper pref = PreferenceHelper.getInstance("default_preference_file");
        return pref.getBoolean("discount_enter_vip_setting", false);
    }

    public static void setDiscountShowLimitDialog(Context cx, boolean val) {
        PreferenceHelper pref = PreferenceHelper.getInstance("default_preference_file");
        pref.putBoolean("discount_show_limit_dialog", Boolean.valueOf(val));
    }

    private static boolean isDiscountShowLimitDialog(Context cx) {
        PreferenceHelper pref = PreferenceHelper.getInstance("default_preference_file");
        return pref.getBoolean("discount_show_limit_dialog", false);
    }

    private static boolean tryIncrementDiscountDialogCount(Context cx) {
        boolean result = false;
        PreferenceHelper pref = PreferenceHelper.getInstance("default_preference_file");
        int dialogCount = pref.getInt("discount_show_dialog_count", 0);
        // Caps the dialog at two shows: stored counts 0 and 1 increment and pass, while 2 fails
        // and stays 2.
        if(dialogCount < 2) {
            dialogCount++;
            pref.putInt("discount_show_dialog_count", dialogCount);
            result = true;
        }
        return result;
    }
}
