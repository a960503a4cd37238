/*
 * VIP subscription screen. initViews binds the header views, registers for app-bar scroll offsets
 * and sets the title from VipManager; onOffsetChanged then fades the header as the bar collapses
 * and fades the small title in or out at full collapse. The subscribe buttons launch a
 * BillingHelper purchase only after checkPurchaseAllowed passes, and onActivityResult returns the
 * billing result to BillingHelper. EventBus subscribers, run on the main thread, re-run
 * updateVipTitle or write the trial countdown, and the static showLoginDialog is shared with other
 * settings screens.
 */
package com.jb.safebox.settings.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.R;
import com.jb.safebox.abtest.AbTestManager;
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

public class SettingVipActivity extends SettingBaseActivity implements
        AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    private TextView yearlyButton;
    private TextView monthlyButton;

    private TextView vipTitle;
    private TextView vipDes;
    private View backButton;
    private View iconView;
    private View mainIcon;
    private View titleLayout;
    /**
     * Package-private, unlike the other view fields, so classes in this package can reach it.
     */
    View titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_vip);

        initViews();
    }

    private void initViews() {
        monthlyButton = (TextView) findViewById(R.id.tv_subs_monthly);
        monthlyButton.setOnClickListener(this);

        yearlyButton = (TextView) findViewById(R.id.tv_subs_yearly);
        yearlyButton.setOnClickListener(this);

        iconView = findViewById(R.id.icon);
        mainIcon = findViewById(R.id.main_icon);
        vipTitle = (TextView) findViewById(R.id.tv_vip_title);
        vipDes = (TextView) findViewById(R.id.tv_vip_des);
        titleLayout = findViewById(R.id.layout_title);
        backButton = findViewById(R.id.bt_back);
        titleText = findViewById(R.id.tv_title);
        backButton.setOnClickListener(this);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(this);

        // The VIP state is read once here; later changes arrive through the event subscribers.
        updateVipTitle(VipManager.getInstance(this).isVip());
        applyAbTestLayout();
        // The 56 dp minimum height applies only without a translucent status bar; the title
        // container gets the status-bar offset either way.
        if(!isStatusBarTranslucent()){
            titleLayout.setMinimumHeight(CommonUtils.dpToPxInt(56));
        }
        LauncherActivityView.applyStatusBarOffset(findViewById(R.id.title_container),
                CommonUtils.dpToPxInt(56));
    }

    private void applyAbTestLayout() {
        // In test group "a" the monthly button is hidden, the yearly button's margins become 26 dp
        // left and 10 dp right, and its corner badge is swapped; other groups keep the layout as
        // inflated.
        if (AbTestManager.getInstance().isCurrentUser("a")) {
            // only yearly subscribe button
            monthlyButton.setVisibility(View.GONE);

            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) yearlyButton
                    .getLayoutParams();
            p.setMargins(
                    CommonUtils.dpToPxInt(26), 0,
                    CommonUtils.dpToPxInt(10), 0);

            // modify light resource background
            View rightTop = findViewById(R.id.iv_yearly_right_top);
            rightTop.setBackgroundResource(R.drawable.setting_vip_yearly_50percent_off);
        }
    }

    // for BillingSubscription
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BillingHelper gets the result here so it can complete the purchase flow it began with
        // launchPurchase.
        com.android.vending.billing.subscription.BillingHelper.getInstance(this).handleActivityResult(requestCode,
                resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_subs_monthly:
            if (checkPurchaseAllowed()) {
                com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this,
                        "com.jb.safebox.vip.subs.monthly");
                // The second value marks the plan: "0" for monthly here, "1" for yearly below.
                StatisticsManager.getInstance().trackEvent(
                        "vip_set_cli", new String[]{"", "0"});
            }
            break;
        case R.id.tv_subs_yearly:
            if (checkPurchaseAllowed()) {
                com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this,
                        "com.jb.safebox.vip.subs.yearly.discount");
                StatisticsManager.getInstance().trackEvent(
                        "vip_set_cli", new String[]{"", "1"});
            }
            break;
        case R.id.bt_back:
            finish();
            break;
        }
    }

    private boolean checkPurchaseAllowed() {
        // Checks run in order: network, then a signed-in account (showing the login prompt tagged
        // "2"), then an existing purchase; the first failure shows its own message and false is
        // returned, so a purchase starts only when all three pass.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.webview_error_tip_connect_to_network);
        } else if (AccountManager2.currentAccount() == null) {
            // 弹出登录dialog
            showLoginDialog(this, "2");
        } else if (com.android.vending.billing.subscription.BillingHelper.getInstance(this).getPurchase() != null) {
            // 已经订购了VIP服务
            showAlreadyPurchasedDialog();
        } else {
            return true;
        }
        return false;
    }

    private void showAlreadyPurchasedDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setConfirmParams(
                getResources().getString(
                        R.string.setting_vip_already_purchase_dialog_title),
                getResources().getString(
                        R.string.setting_vip_already_purchase_dialog_msg), null,
                getResources().getString(R.string.ok_str), new VipDialogCallback(this, dialog));
        dialog.show(this);
    }

    /**
     * Three outcomes: a non-VIP sees the advanced-features title; a VIP for whom isLifetimeVip is
     * true gets the description, a different icon and an expiry query answered later in
     * onEventTrialEndTime; any other VIP has the subscribe buttons hidden.
     */
    private void updateVipTitle(boolean isVip) {
        Context ctx = getApplicationContext();
        Resources res = ctx.getResources();
        if (isVip) {
            if (VipManager.getInstance(this).isLifetimeVip()) {
                vipTitle.setText(res.getString(R.string.setting_vip_user));
                vipDes.setVisibility(View.VISIBLE);
                mainIcon.setBackgroundResource(R.drawable.setting_vip_trail_icon);
                // 试用版，显示剩余天数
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
    public void onEventPurchaseFinish(EventMessages.BillingEvent event) {
        // A finished purchase is treated as VIP without asking VipManager first.
        updateVipTitle(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPurchaseStateChanged(EventMessages.DualStateEvent event) {
        // The event's changed flag is used directly as the VIP state.
        updateVipTitle(event.changed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTrialEndTime(EventMessages.TimestampEvent event) {
        long endTime = event.timestamp;
        // Zero carries no end time, and vipTitle is null until initViews has run, so both cases
        // leave the title alone.
        if (endTime == 0 || vipTitle == null) {
            return;
        }

        if (VipManager.getInstance(this).isLifetimeVip()) {
            // get daysLeft
            long millisLeft = endTime * 1000;

            final long DAY_MILLS = 24 * 60 * 60 * 1000;
            // The timestamp is multiplied by 1000, so it is read as seconds. Example: 90000
            // becomes 90,000,000 ms, divided by 86,400,000 gives 1, and the +1 yields 2; any
            // remainder under a day still counts as a full day.
            int daysLeft = (int) (millisLeft / DAY_MILLS + 1);
            Resources res = getResources();
            String colorDays = "<font color='#ffd716'>" + daysLeft + "</font >";
            String msg = res.getString(R.string.vip_trail_remaining) + "&nbsp;"
                    + colorDays + "&nbsp;"
                    + res.getString(R.string.days);
            // fromHtml renders the colored day count and the &nbsp; spacing.
            vipTitle.setText(Html.fromHtml(msg));
        }
    }

    /**
     * Static so SettingMainActivity and this screen share it; the from tag goes both to
     * VipLoginDialogCallback and, as the third value, to the vip_login_show event.
     */
    public static void showLoginDialog(Activity activity, String from) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setConfirmParams(
                activity.getResources().getString(
                        R.string.login_tips_confirm),
                activity.getResources().getString(
                        R.string.login_tips_confirm_des), null, activity
                        .getResources().getString(
                                R.string.login_tips_login), new VipLoginDialogCallback
                        (dialog,activity,from));
        dialog.show(activity);
        StatisticsManager.getInstance().trackEvent(
                "vip_login_show",
                new String[]{"", "", from});
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float ratio;
        // The collapsed bar is 81 dp with a translucent status bar, else 56 dp; the scroll range
        // is the app bar height minus that. Example: a 300 px bar with a 100 px collapsed height
        // gives a range of 200, so an offset of -100 gives ratio 0.5 and every fading view drops
        // to half alpha.
        int topBarHeight = isStatusBarTranslucent() ? 81 : 56;
        int totalScrollRange = appBarLayout.getHeight() - CommonUtils.dpToPxInt(topBarHeight);
        ratio = Math.abs((float) verticalOffset / (float) totalScrollRange);
        mainIcon.setAlpha(1.0f - ratio);
        iconView.setAlpha(1.0f - ratio);

        vipTitle.setAlpha(1.0f - ratio);

        // The description fades only when not GONE, which updateVipTitle changes just for the
        // isLifetimeVip case.
        if (vipDes.getVisibility() != View.GONE) {
            vipDes.setAlpha(1.0f - ratio);
        }
        updateTitleVisibility(totalScrollRange, verticalOffset);
    }

    private void updateTitleVisibility(int totalScrollRange, int verticalOffset) {
        // The sum is zero only at full collapse, where verticalOffset equals minus the range;
        // fade-in starts only while the title is INVISIBLE and fade-out only while it is VISIBLE,
        // and each 200 ms animation gets a listener built with this activity.
        if (totalScrollRange + verticalOffset == 0) {
            if(titleText.getVisibility() == View.INVISIBLE) {
                Animation alphaAnimation = ViewAnimations.alpha(0f, 1f, 200);
                alphaAnimation.setAnimationListener(new VipEnterAnimationListener(this));
                titleText.startAnimation(alphaAnimation);
            }
        } else {
            if(titleText.getVisibility() == View.VISIBLE) {
                Animation alphaAnimation = ViewAnimations.alpha(1f, 0f, 200);
                alphaAnimation.setAnimationListener(new VipExitAnimationListener(this));
                titleText.startAnimation(alphaAnimation);

            }
        }
    }
}
