/*
 * Shows a dialog offering monthly and yearly VIP subscriptions and starts a Play billing purchase
 * for the one chosen. createView must run before any click, because it stores the Activity that
 * onClick, checkNotPurchased and the already-purchased notice all use. Each click first dismisses
 * the dialog, then asks BillingHelper for an owned purchase; if one exists, a ConfirmDialog notice
 * is shown in place of the purchase. Both the monthly label and the monthly SKU switch on whether
 * the user is in A/B group "a".
 */
package com.jb.safebox.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.subscription.BillingHelper;
import com.android.vending.billing.utils.Purchase;
import com.jb.safebox.R;
import com.jb.safebox.abtest.AbTestManager;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.BaseDialog;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.utils.view.ViewLayerManager;

/**
 * 展示购买vip的对话框
 */
public class VipBuyingTipsDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    /**
     * Caller-supplied type. A value of 0 swaps the title to the out-of-count text, and every value
     * is sent as the third field of the click event.
     */
    private int tipType;

    public VipBuyingTipsDialog(int type) {
        super();
        tipType = type;
    }

    @Override
    public View createView(Context context) {
        // The cast requires an Activity context; a plain Context throws ClassCastException here.
        activity = (Activity) context;
        View v = LayoutInflater.from(context).inflate(R.layout.vip_buying_tips_dialog, null);
        v.findViewById(R.id.tv_subs_yearly).setOnClickListener(this);
        v.findViewById(R.id.tv_subs_monthly).setOnClickListener(this);
        applyAbTestPrice(v);
        if (0 == tipType) {
            ((TextView) v.findViewById(R.id.title)).setText(R.string.cloud_image_outof_count);
        }
        return v;
    }

    private void applyAbTestPrice(View root) {
        if (AbTestManager.getInstance().isCurrentUser("a")) {
            ((TextView) root.findViewById(R.id.tv_subs_monthly)).setText(R.string.setting_vip_month_in_original);
        }
    }

    @Override
    public void onViewReady(Dialog dialog, View root) {
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the already-purchased notice, if it is shown, appears after this
        // dialog is already gone.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_subs_monthly:
                if (checkNotPurchased()) {
                    // This is the same group test as applyAbTestPrice, so group "a" gets this SKU
                    // alongside the label that method set.
                    String sku = AbTestManager.getInstance().isCurrentUser("a")
                            ? "com.jb.safebox.vip.subs.monthly.100.1"
                            : "com.jb.safebox.vip.subs.monthly.65";
                    // The event below is tracked right after the launch call, whatever the
                    // purchase's outcome.
                    BillingHelper.getInstance(activity).launchPurchase(activity, sku, "302");

                    // 打点
                    StatisticsManager.getInstance().trackEvent("vip_buy_cli",
                            new String[]{"", "0", tipType + ""});
                }
                break;
            case R.id.tv_subs_yearly:
                if (checkNotPurchased()) {
                    BillingHelper.getInstance(activity).launchPurchase(activity, "com.jb.safebox.vip.subs.yearly.50", "302");
                    // Same event as the monthly case but with second field 1; for example, tipType
                    // 2 sends {"", "1", "2"}.
                    StatisticsManager.getInstance().trackEvent("vip_buy_cli",
                            new String[]{"", "1", tipType + ""});
                }
                break;
            default:
                break;
        }
    }

    /**
     * An owned subscription (getPurchase) shows the already-purchased notice and returns false,
     * which skips the purchase flow.
     */
    private boolean checkNotPurchased() {
        boolean canPurchase = true;
        // Any non-null Purchase counts as owned; its SKU is not compared with the one about to be
        // bought.
        Purchase purchase = BillingHelper.getInstance(activity).getPurchase();
        if (purchase != null) {
            showAlreadyPurchasedDialog();
            canPurchase = false;
        }
        return canPurchase;
    }

    private void showAlreadyPurchasedDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        String title = activity.getResources()
                .getString(R.string.setting_vip_already_purchase_dialog_title);
        String msg = activity.getResources()
                .getString(R.string.setting_vip_already_purchase_dialog_msg);
        String okText = activity.getResources().getString(R.string.ok_str);
        // The third argument is null and okText is the fourth; DismissListener closes the notice
        // on either button.
        confirmDialog.setConfirmParams(title, msg, null, okText, new DismissListener(this, confirmDialog));
        confirmDialog.show(activity);
    }

    @Override
    public void onBackPressed(Dialog dialog) {
        // Only with a signed-in account does back show the free-VIP layer; with no account nothing
        // extra is shown here.
        if (AccountManager2.currentAccount() != null) {
            ViewLayerManager.getInstance().showLayer(R.id.layer_get_vip_free);
        }
    }
}
