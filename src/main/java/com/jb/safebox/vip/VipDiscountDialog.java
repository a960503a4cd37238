/*
 * Shows a discounted yearly subscription offer, which VipManager.tryShowDiscountDialog posts as a
 * ViewEvent. One event is tracked when it is shown and one per button. OK launches the yearly
 * purchase unless BillingHelper already returns a purchase, in which case an already-purchased
 * notice is shown instead. createView stores the Activity that the whole click path relies on.
 */
package com.jb.safebox.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.subscription.BillingHelper;
import com.android.vending.billing.utils.Purchase;
import com.jb.safebox.R;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.BaseDialog;
import com.jb.safebox.util.view.ConfirmDialog;

/**
 * 展示购买vip的对话框
 */
public class VipDiscountDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;

    @Override
    public View createView(Context context) {
        activity = (Activity) context;
        View v = LayoutInflater.from(context).inflate(R.layout.vip_discount_dialog, null);
        v.findViewById(R.id.tv_ok).setOnClickListener(this);
        v.findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView priceInOriginal = (TextView) v.findViewById(R.id.tv_price_in_original);
        // Sets the strike-through flag on the original-price text so it reads as crossed out next
        // to the offer.
        priceInOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        return v;
    }

    @Override
    public void onViewReady(Dialog dialog, View root) {
        StatisticsManager.getInstance().trackEvent("f000_vip_discount");
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before branching, so both buttons close the offer whether or not
        // a purchase starts.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_ok:
                if (checkNotPurchased()) {
                    // Unlike VipBuyingTipsDialog, this launch passes only the Activity and the
                    // SKU.
                    BillingHelper.getInstance(activity)
                            .launchPurchase(activity, "com.jb.safebox.vip.subs.yearly.40");
                    StatisticsManager.getInstance().trackEvent("c000_vip_discount_use");
                }
                break;
            case R.id.tv_cancel:
                // Cancel only records the event; it leaves VipManager's show counter as it is, so
                // the offer can come back until that counter reaches its limit.
                StatisticsManager.getInstance().trackEvent("c000_vip_discount_cancel");
                break;
            default:
                break;
        }

    }

    /**
     * Same check as VipBuyingTipsDialog: an owned subscription shows the already-purchased notice
     * and blocks the purchase.
     */
    private boolean checkNotPurchased() {
        boolean canPurchase = true;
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
        // DiscountDialogListener only dismisses the notice, whichever button is pressed.
        confirmDialog.setConfirmParams(title, msg, null, okText, new DiscountDialogListener(this, confirmDialog));
        confirmDialog.show(activity);
    }

}
