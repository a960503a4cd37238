package com.android.vending.billing.subscription;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.utils.IabBroadcastReceiver;
import com.android.vending.billing.utils.Purchase;
import com.jb.safebox.PurchaseFinishEvent;
import com.jb.utils.LogUtil;
import com.jb.utils.TaskRunner;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Play billing for the VIP subscriptions. Binds to the billing service once per process, keeps the
 * subscriptions the user owns, launches the purchase flow (request code {@link #REQUEST_CODE}) and
 * reads its result, which the host activity hands on through handleActivityResult. A purchase that
 * the service confirms is posted as a PurchaseFinishEvent.
 */
public class BillingHelper implements IabBroadcastReceiver.IabBroadcastListener {
    private static final String TAG = "BillingHelper";

    public static final int REQUEST_CODE = 10001;

    private static final int API_VERSION = 3;

    private static final String ITEM_TYPE_SUBS = "subs";

    private static BillingHelper instance;

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until the service is connected, and again after it is lost.
     */
    private BillingService service;

    private boolean bindRequested;

    private IabBroadcastReceiver purchasesReceiver;

    /**
     * Subscriptions the service reports as owned; read and written on the main thread.
     */
    private final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

    /**
     * The subscription and payload of the purchase flow under way, checked against its result.
     */
    private String pendingSku;
    private String pendingPayload;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = BillingService.Stub.asInterface(binder);
            if (service != null) {
                registerPurchasesReceiver();
                refreshPurchases();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private BillingHelper(Context context) {
        this.context = context.getApplicationContext();
        bindService();
    }

    public static synchronized BillingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BillingHelper(context);
        }
        return instance;
    }

    private void bindService() {
        Intent intent = new Intent(BillingService.BIND_ACTION);
        intent.setPackage(BillingService.PLAY_PACKAGE);
        try {
            bindRequested = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bindRequested = false;
        }
        if (!bindRequested) {
            LogUtil.logWithTag(TAG, "billing service not available");
        }
    }

    private void registerPurchasesReceiver() {
        if (purchasesReceiver == null) {
            purchasesReceiver = new IabBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter(IabBroadcastReceiver.ACTION);
            // The broadcast comes from the Play app, so from Android 13 on the receiver is
            // registered as exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(purchasesReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(purchasesReceiver, filter);
            }
        }
    }

    @Override
    public void receivedBroadcast() {
        refreshPurchases();
    }

    /**
     * Asks the service again which subscriptions the user owns; binds first when the service is
     * not connected yet.
     */
    public void refreshPurchases() {
        final BillingService billing = service;
        if (billing == null) {
            if (!bindRequested) {
                bindService();
            }
            return;
        }
        final String packageName = context.getPackageName();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<Purchase> owned = queryPurchases(billing, packageName);
                if (owned == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ownedPurchases.clear();
                        ownedPurchases.addAll(owned);
                    }
                });
            }
        });
    }

    /**
     * Every page of owned subscriptions, or null when the service fails to answer.
     */
    private static List<Purchase> queryPurchases(BillingService billing, String packageName) {
        List<Purchase> owned = new ArrayList<Purchase>();
        String continuationToken = null;
        try {
            do {
                Bundle result = billing.getPurchases(API_VERSION, packageName, ITEM_TYPE_SUBS,
                        continuationToken);
                if (result == null || getResponseCode(result.get(BillingService.RESPONSE_CODE))
                        != BillingService.RESULT_OK) {
                    return null;
                }
                ArrayList<String> dataList =
                        result.getStringArrayList(BillingService.INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList =
                        result.getStringArrayList(BillingService.INAPP_DATA_SIGNATURE_LIST);
                if (dataList != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        String signature = signatureList != null && i < signatureList.size()
                                ? signatureList.get(i) : "";
                        try {
                            owned.add(new Purchase(ITEM_TYPE_SUBS, dataList.get(i), signature));
                        } catch (JSONException e) {
                            LogUtil.logWithTag(TAG, "bad purchase data: " + dataList.get(i));
                        }
                    }
                }
                continuationToken = result.getString(BillingService.INAPP_CONTINUATION_TOKEN);
            } while (continuationToken != null && continuationToken.length() > 0);
        } catch (RemoteException e) {
            return null;
        }
        return owned;
    }

    /**
     * The owned subscription that is paid for, or null when the user owns none.
     */
    public Purchase getPurchase() {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseState() == Purchase.STATE_PURCHASED) {
                return purchase;
            }
        }
        return null;
    }

    public void launchPurchase(Activity activity, String sku) {
        launchPurchase(activity, sku, "");
    }

    /**
     * Starts the purchase flow of a subscription; entry tells where it was started from and
     * travels as the purchase's developer payload. Without a billing service, or when the service
     * refuses, the flow ends at once with nothing bought.
     */
    public void launchPurchase(Activity activity, String sku, String entry) {
        BillingService billing = service;
        if (billing == null) {
            LogUtil.logWithTag(TAG, "purchase of " + sku + " not started: no billing service");
            refreshPurchases();
            return;
        }
        try {
            Bundle buyIntentBundle = billing.getBuyIntent(API_VERSION, context.getPackageName(),
                    sku, ITEM_TYPE_SUBS, entry);
            int response = buyIntentBundle == null ? BillingService.RESULT_BILLING_UNAVAILABLE
                    : getResponseCode(buyIntentBundle.get(BillingService.RESPONSE_CODE));
            if (response != BillingService.RESULT_OK) {
                LogUtil.logWithTag(TAG, "purchase of " + sku + " ended, response " + response);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BillingService.BUY_INTENT);
            if (pendingIntent == null) {
                return;
            }
            pendingSku = sku;
            pendingPayload = entry;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            pendingSku = null;
            LogUtil.logWithTag(TAG, "purchase of " + sku + " failed: " + e);
        } catch (IntentSender.SendIntentException e) {
            pendingSku = null;
            LogUtil.logWithTag(TAG, "purchase of " + sku + " failed: " + e);
        }
    }

    /**
     * Reads the result of the purchase flow. Returns false for another request code. A purchase
     * counts only when the service answers OK with purchase data for the subscription and payload
     * that were asked for, in the paid state; it is then owned and posted as a
     * PurchaseFinishEvent.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String sku = pendingSku;
        String payload = pendingPayload;
        pendingSku = null;
        pendingPayload = null;
        if (data == null || resultCode != Activity.RESULT_OK || sku == null) {
            return true;
        }
        if (getResponseCode(data.getExtras() == null ? null
                : data.getExtras().get(BillingService.RESPONSE_CODE)) != BillingService.RESULT_OK) {
            return true;
        }
        String purchaseData = data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(BillingService.INAPP_DATA_SIGNATURE);
        if (purchaseData == null) {
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(ITEM_TYPE_SUBS, purchaseData, signature);
        } catch (JSONException e) {
            return true;
        }
        if (!sku.equals(purchase.getSku()) || !String.valueOf(payload).equals(purchase.getDeveloperPayload())
                || purchase.getPurchaseState() != Purchase.STATE_PURCHASED
                || purchase.getToken().length() == 0) {
            LogUtil.logWithTag(TAG, "purchase result does not match the request: " + purchase);
            return true;
        }
        ownedPurchases.add(purchase);
        EventBus.getDefault().post(new PurchaseFinishEvent(purchase));
        return true;
    }

    /**
     * The service sends the response code as an Integer (some versions as a Long); a missing code
     * means OK.
     */
    private static int getResponseCode(Object code) {
        if (code == null) {
            return BillingService.RESULT_OK;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return BillingService.RESULT_BILLING_UNAVAILABLE;
    }
}
