/*
 * Shows a VIP subscription page with a collapsing app-bar header of feature icons, monthly and
 * yearly subscribe buttons, and a back button. A subscribe tap goes through canPurchase, which
 * checks network, login and an existing purchase in that order before BillingHelper launches the
 * product. The billing result comes back through onActivityResult to BillingHelper. EventBus
 * subscribers for billing, purchase-state and trial-end events redraw the header through
 * updateVipUi. As the app bar scrolls, onOffsetChanged fades the header and animateIcon switches
 * the collapsed title.
 */
package com.jb.safebox.settings.module;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.NetworkUtils;
import com.jb.utils.ToastUtils;
import com.jb.utils.view.ViewAnimations;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Vip 界面
 */
public class SettingVipActivityForUserB extends SettingBaseActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * initViews wires both buttons to this activity's onClick.
     */
    private TextView monthlyButton, yearlyButton;

    /**
     * onOffsetChanged lowers these header views' alpha as the app bar collapses, and updateVipUi
     * may give mainIcon the trial icon.
     */
    private View iconView, mainIcon;

    /**
     * vipTitle holds plain text from updateVipUi or the HTML day count from onEventTrialEndTime;
     * vipDesc fades with the header only while it is not GONE.
     */
    private TextView vipTitle, vipDesc;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there reads it.
        setContentView(R.layout.setting_vip_user_b);

        initViews();
    }


    /**
     * Looks up and wires the views, tints icons, then draws the VIP state. titleLayout, backButton
     * and titleView are fields declared further down and must be assigned here before
     * onOffsetChanged or animateIcon use them.
     */
    private void initViews() {
        monthlyButton = (TextView) findViewById(R.id.tv_subs_monthly);
        monthlyButton.setOnClickListener(this);
        yearlyButton = (TextView) findViewById(R.id.tv_subs_yearly);
        yearlyButton.setOnClickListener(this);

        iconView = findViewById(R.id.icon);
        mainIcon = findViewById(R.id.main_icon);
        vipTitle = (TextView) findViewById(R.id.tv_vip_title);
        vipDesc = (TextView) findViewById(R.id.tv_vip_des);

        titleLayout = findViewById(R.id.layout_title);
        backButton = findViewById(R.id.bt_back);
        titleView = findViewById(R.id.tv_title);

        backButton.setOnClickListener(this);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(this);

        Drawable d = getResources().getDrawable(R.drawable.image_manager);
        // mutate gives this drawable its own state, so the white SRC_IN filter tints only this
        // instance and not other drawables loaded from the same resource.
        d = d.mutate();
        d.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));
        ((ImageView)findViewById(R.id.iv_img)).setBackgroundDrawable(d);

        // These three icons keep their own colours, so they get no mutate or filter.
        d = getResources().getDrawable(R.drawable.private_cloud);
        ((ImageView)findViewById(R.id.iv_cloud)).setBackgroundDrawable(d);

        d = getResources().getDrawable(R.drawable.no_ads);
        ((ImageView)findViewById(R.id.iv_ad)).setBackgroundDrawable(d);

        d = getResources().getDrawable(R.drawable.more_feature);
        ((ImageView)findViewById(R.id.iv_advance)).setBackgroundDrawable(d);

        d = getResources().getDrawable(R.drawable.account_center_divider);
        // A single mutated, tinted instance is set on all three divider ImageViews, so they share
        // its state.
        d = d.mutate();
        d.setColorFilter(0xff4790fd, PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.divider2)).setImageDrawable(d);
        ((ImageView)findViewById(R.id.divider3)).setImageDrawable(d);
        ((ImageView)findViewById(R.id.divider4)).setImageDrawable(d);

        // Draws the header for the VIP state known at creation; the event handlers below redraw it
        // when that state changes.
        updateVipUi(VipManager.getInstance(this).isVip());
        if (!isStatusBarTranslucent()) {
            // Without a translucent status bar, the title bar is held to at least 56 dp, the same
            // toolbar height onOffsetChanged subtracts in that case.
            titleLayout.setMinimumHeight(CommonUtils.dpToPxInt(56));
        }
        LauncherActivityView.applyStatusBarOffset(findViewById(R.id.title_container), CommonUtils.dpToPxInt(56));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets BillingHelper finish the purchase flow that launchPurchase started from
        // this activity.
        com.android.vending.billing.subscription.BillingHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Each subscribe case launches its product only when canPurchase passes, then tracks
        // vip_set_cli with "0" for monthly or "1" for yearly; a refused tap tracks nothing.
        switch (v.getId()) {
            case R.id.tv_subs_monthly:
                if (canPurchase()) {
                    com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.monthly");
                    StatisticsManager.getInstance().trackEvent("vip_set_cli", new String[] {"", "0"});
                }
                break;
            case R.id.tv_subs_yearly:
                if (canPurchase()) {
                    com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.yearly.discount");
                    StatisticsManager.getInstance().trackEvent("vip_set_cli", new String[] {"", "1"});
                }
                break;
            case R.id.bt_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks network, then login, then an existing purchase, and shows feedback only for the first
     * that fails: a toast, the login dialog with enter "2", or the already-purchased dialog.
     * Returns true only when all three pass, so a caller never launches a purchase after feedback
     * was shown.
     */
    private boolean canPurchase() {
        boolean can = false;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.webview_error_tip_connect_to_network);
        } else if (AccountManager2.currentAccount() == null) {
            SettingVipActivityForUserB.showLoginDialog(this, "2");
        } else if (com.android.vending.billing.subscription.BillingHelper.getInstance(this).getPurchase() != null) {
            showAlreadyPurchasedDialog();
        } else {
            can = true;
        }

        return can;
    }

    private void showAlreadyPurchasedDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setConfirmParams(
                getResources().getString(R.string.setting_vip_already_purchase_dialog_title),
                getResources().getString(R.string.setting_vip_already_purchase_dialog_msg),
                null,
                getResources().getString(R.string.ok_str),
                new UserBDialogCallback(this, dialog)
                );
        dialog.show(this);
    }

    /**
     * A lifetime VIP gets the VIP title, the description, the trial icon and an expiry query. Any
     * other VIP gets the VIP title, and the subscribe buttons are hidden. A non-VIP gets only the
     * advanced-features title; visibility set by an earlier call is left as it was.
     */
    private void updateVipUi(final boolean isVip) {
        Resources res = getApplicationContext().getResources();
        if (isVip) {
            if (VipManager.getInstance(this).isLifetimeVip()) {
                vipTitle.setText(res.getString(R.string.setting_vip_user));
                vipDesc.setVisibility(View.VISIBLE);
                mainIcon.setBackgroundResource(R.drawable.setting_vip_trail_icon);

                VipManager.getInstance(this).queryVipExpiry();
            } else {
                vipTitle.setText(res.getString(R.string.setting_vip_user));
                findViewById(R.id.layout_vip_btn).setVisibility(View.GONE);
            }
        } else {
            vipTitle.setText(res.getString(R.string.setting_advanced_features));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPurchaseFinish(final EventMessages.BillingEvent event) {
        // A finished purchase redraws the header as VIP; VipManager still decides the lifetime
        // branch inside updateVipUi.
        updateVipUi(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPurchaseStateChanged(final EventMessages.DualStateEvent event) {
        // event.changed is used directly as the new VIP flag.
        updateVipUi(event.changed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTrialEndTime(final EventMessages.TimestampEvent event) {
        final long endTime = event.timestamp;
        // A zero timestamp leaves the title unchanged.
        if (endTime == 0) {
            return;
        }
        // Only a lifetime VIP shows the day count; the null check covers an event arriving before
        // initViews assigned vipTitle.
        if (vipTitle != null && VipManager.getInstance(this).isLifetimeVip()) {
            // The value is taken as seconds and turned into whole days rounded down plus one:
            // 90,000 s is 90,000,000 ms, which divided by 86,400,000 gives 1, shown as 2 days. The
            // product is a long, so only the day count is narrowed to int.
            long millisecond = endTime * 1000;
            int days = (int) (millisecond / (24 * 60 * 60 * 1000) + 1);
            // The font tag lets Html.fromHtml colour the number, and each &nbsp; keeps it from
            // breaking away from the words on either side.
            final String dayString = "<font color='" + "#ffd716" + "'>" + days + "</font >";
            vipTitle.setText(Html.fromHtml(getResources().getString(R.string.vip_trail_remaining) + "&nbsp;"
                    + dayString
                    + "&nbsp;" + getResources().getString(R.string.days)));
        }
    }

    /**
     * Hiển thị thông báo đăng nhập
     * @param activity
     * @param enter
     */
    public static void showLoginDialog(final Activity activity, final String enter) {
        // Being static and public, it takes any Activity. The callback gets the dialog, the
        // activity and enter, and enter is also the third field of the vip_login_show event
        // tracked after the dialog is shown.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setConfirmParams(
                activity.getResources().getString(R.string.login_tips_confirm),
                activity.getResources().getString(R.string.login_tips_confirm_des),
                null,
                activity.getResources().getString(R.string.login_tips_login),
                new VipLoginAltDialogCallback(dialog, activity, enter)
                );
        dialog.show(activity);
        StatisticsManager.getInstance().trackEvent("vip_login_show", new String[] {"", "", enter});
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        // Collapsed toolbar height in dp: 81 with a translucent status bar, 56 without.
        int toolbarHeight = isStatusBarTranslucent() ? 81 : 56;
        // range is how far the app bar can scroll before only the toolbar is left.
        int range = appBarLayout.getHeight() - CommonUtils.dpToPxInt(toolbarHeight);
        // offset runs from 0 when expanded to 1 when fully collapsed. For a 400 px app bar and a
        // 56 dp toolbar at 2 px per dp, range is 400 - 112 = 288, and verticalOffset -144 gives
        // 0.5, so the views below are drawn at half alpha.
        float offset = Math.abs(verticalOffset / (float) range);
        mainIcon.setAlpha(1 - offset);
        iconView.setAlpha(1 - offset);
        vipTitle.setAlpha(1 - offset);
        // A GONE description is skipped; only the lifetime-VIP branch of updateVipUi makes it
        // visible.
        if (vipDesc.getVisibility() != View.GONE) {
            vipDesc.setAlpha(1 - offset);
        }

        animateIcon(range, verticalOffset);
    }

    /**
     * Assigned in initViews; onOffsetChanged and animateIcon rely on them being set, and titleView
     * has package access unlike the other two.
     */
    private View titleLayout, backButton;
    View titleView;

    /**
     * range + verticalOffset is 0 exactly when verticalOffset equals -range. Each 200 ms fade
     * starts only from the opposite visibility: a fade-in only from INVISIBLE, a fade-out only
     * from VISIBLE.
     */
    private void animateIcon(int range, int verticalOffset) {
        // show the title once the app bar is fully collapsed, hide it otherwise
        if ((range + verticalOffset) == 0) {
            if (titleView.getVisibility() == View.INVISIBLE) {
                Animation enterAni = ViewAnimations.alpha(0.0f, 1.0f, 200);
                // The listener receives the end of this fade; the next offset callback reads
                // titleView's visibility again to decide whether another fade starts.
                enterAni.setAnimationListener(new UserBEnterAnimationListener(this));
                titleView.startAnimation(enterAni);
            }
        } else {
            if (titleView.getVisibility() == View.VISIBLE) {
                Animation exitAni = ViewAnimations.alpha(1.0f, 0.0f, 200);
                exitAni.setAnimationListener(new UserBExitAnimationListener(this));
                titleView.startAnimation(exitAni);
            }
        }
    }
}
