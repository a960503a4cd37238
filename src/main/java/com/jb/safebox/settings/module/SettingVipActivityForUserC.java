/*
 * Shows a VIP subscription page whose content depends on VIP state. Non-VIP users pick a monthly
 * or yearly plan with checkbox rows and a Next button, while VIPs see a header with subscribe
 * buttons. isVip, set in onCreate and by the billing and purchase-state events, picks the layout
 * each time setupVipLayout runs, and the A/B test group decides the shown prices and which monthly
 * product is bought. Purchases pass through canPurchase; a logged-out user gets a login layer, and
 * onEventAccountChanged resumes the purchase after login. The back key goes to the layer manager
 * first and can show a get-VIP-free layer as often as freeLayerCount allows.
 */
package com.jb.safebox.settings.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.R;
import com.jb.safebox.abtest.AbTestManager;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.login.LoginLayer;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.NetworkUtils;
import com.jb.utils.ToastUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Konfigurieren Sie die VIP-Benutzeroberfläche für Benutzer c.
 */
public class SettingVipActivityForUserC extends SettingBaseActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, Layer.LayerFactory {

    /**
     * Shows and hides overlay layers inside rootLayout; createLayer builds them, and onBackPressed
     * passes the back key here first.
     */
    private ViewLayerManager layerManager;

    private FrameLayout rootLayout;

    private TextView monthlyButton, yearlyButton;

    private View iconView, mainIcon;

    private TextView vipTitle, vipDesc;

    /**
     * How many more times back shows the get-VIP-free layer: 1 for a logged-in non-VIP at
     * creation, else 0. purchaseSelectedPlan sets it to 0, and onBackPressed counts it down.
     */
    private int freeLayerCount = 0;

    /**
     * setupVipLayout leaves one of these visible and the other GONE, chosen by isVip.
     */
    private View freeLayout, vipLayout;

    /**
     * Picks the layout in setupVipLayout and which views onOffsetChanged fades.
     */
    private boolean isVip;

    /**
     * Assigned only in showFreeLayout and not clickable themselves; the row layouts set which plan
     * is checked, and a purchase buys yearly when yearlyCheck is checked, otherwise monthly.
     */
    private CheckBox monthlyCheck, yearlyCheck;

    /**
     * Set when canPurchase sent a logged-out user to log in: the purchase resumes once after it.
     */
    private boolean resumeAfterLogin;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_vip_user_c);

        // isVip and freeLayerCount are read before initViews, since setupVipLayout picks the
        // layout from isVip.
        isVip = VipManager.getInstance(this).isVip();
        freeLayerCount = (!isVip && AccountManager2.currentAccount() != null) ? 1 : 0;

        // layerManager is created and bound to rootLayout, with this activity as its factory,
        // before any view is wired, since canPurchase and onBackPressed use it.
        layerManager = new ViewLayerManager();
        rootLayout = (FrameLayout) findViewById(R.id.root_view);
        layerManager.init(rootLayout, this);

        initViews();

        ((AppBarLayout)findViewById(R.id.app_bar)).addOnOffsetChangedListener(this);

        syncVipState();
    }


    /**
     * Asks VipManager to refresh only for a logged-in user; a logged-out user keeps the state read
     * in onCreate.
     */
    private void syncVipState() {
        if (AccountManager2.currentAccount() != null) {
            VipManager.getInstance(this).refreshVipStatus(true);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.bt_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);

        freeLayout = findViewById(R.id.layout_free);
        vipLayout = findViewById(R.id.layout_vip);
        setupVipLayout();
    }

    /**
     * Called from onCreate and again by the billing and purchase-state events, so both branches
     * reassign views and listeners each time.
     */
    private void setupVipLayout() {
        titleLayout = findViewById(R.id.layout_title);
        if (isVip) {
            showVipLayout();
        } else {
            showFreeLayout();
        }
        if (!isStatusBarTranslucent()) {
            titleLayout.setMinimumHeight(CommonUtils.dpToPxInt(56));
        }
        LauncherActivityView.applyStatusBarOffset(findViewById(R.id.title_container), CommonUtils.dpToPxInt(56));
    }

    private void showFreeLayout() {
        vipLayout.setVisibility(View.GONE);
        freeLayout.setVisibility(View.VISIBLE);

        monthlyCheck = (CheckBox) findViewById(R.id.cb_vip_monthly);
        monthlyCheck.setClickable(false);
        yearlyCheck = (CheckBox) findViewById(R.id.cb_vip_yearly);
        yearlyCheck.setClickable(false);

        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.layout_vip_monthly).setOnClickListener(this);
        findViewById(R.id.layout_vip_yearly).setOnClickListener(this);


        // Each price line strikes the old price from index 0 to its length and colours the rest,
        // three spaces included. For a 5-character old price and a 3-character new one, the
        // 11-character text is struck over [0, 5) and coloured over [5, 11).
        SpannableString sp;
        TextView tv = (TextView) findViewById(R.id.tv_annual_price);
        TextView tv1 = (TextView) findViewById(R.id.tv_monthly_price);
        String s = getResources().getString(R.string.vip_annual_old_price);
        String s1 = getResources().getString(R.string.vip_annual_new_price);
        String mo = getResources().getString(R.string.vip_monthly_old_price);
        String mn = getResources().getString(R.string.vip_monthly_new_price);
        sp = new SpannableString(s + "   " + s1);
        sp.setSpan(new StrikethroughSpan(), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(0xFFFBE529), s.length(), sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
        // Group "a" shows only the old monthly price, coloured and not struck; other groups get
        // the same struck-and-coloured pair as the annual line.
        if (AbTestManager.getInstance().isCurrentUser("a")) {
            sp = new SpannableString(mo);
            sp.setSpan(new ForegroundColorSpan(0xFFFBE529), 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            sp = new SpannableString(mo + "   " + mn);
            sp.setSpan(new StrikethroughSpan(), 0, mo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(0xFFFBE529), mo.length(), sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        tv1.setText(sp);
    }

    /**
     * monthlyButton, yearlyButton, iconView, mainIcon, vipTitle and vipDesc are assigned only
     * here, so the VIP branch of onOffsetChanged and onEventTrialEndTime depend on this having
     * run.
     */
    private void showVipLayout() {
        monthlyButton = (TextView) findViewById(R.id.tv_subs_monthly);
        monthlyButton.setOnClickListener(this);
        updateMonthlyText();
        yearlyButton = (TextView) findViewById(R.id.tv_subs_yearly);
        yearlyButton.setOnClickListener(this);

        freeLayout.setVisibility(View.GONE);
        vipLayout.setVisibility(View.VISIBLE);

        iconView = findViewById(R.id.icon);
        mainIcon = findViewById(R.id.main_icon);

        vipTitle = (TextView) findViewById(R.id.tv_vip_title);
        vipTitle.setText(getResources().getString(R.string.setting_vip_user));
        vipDesc = (TextView) findViewById(R.id.tv_vip_des);

        updateTrialInfo();
    }

    private void updateMonthlyText() {
        // Only group "a" gets different button text; other groups keep the layout's text.
        if (AbTestManager.getInstance().isCurrentUser("a")) {
            monthlyButton.setText(getResources().getString(R.string.vip_monthly_pay_in_original));
        }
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
        // canPurchase registers on demand, so unregistering is guarded by isRegistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Monthly buys one of two products chosen by A/B group, and yearly buys one product,
            // each passed "301". vip_set_cli is tracked ("0" monthly, "1" yearly) only after
            // canPurchase passes.
            case R.id.tv_subs_monthly:
                if (canPurchase()) {
                    if (AbTestManager.getInstance().isCurrentUser("a")) {
                        com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.monthly.100.1", "301");
                    } else {
                        com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.monthly.65", "301");
                    }
                    StatisticsManager.getInstance().trackEvent("vip_set_cli", new String[] {"", "0"});
                }
                break;
            case R.id.tv_subs_yearly:
                if (canPurchase()) {
                    com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.yearly.50", "301");
                    StatisticsManager.getInstance().trackEvent("vip_set_cli", new String[] {"", "1"});
                }
                break;
            case R.id.bt_back:
                finish();
                break;
            // The row taps keep the two checkboxes exclusive, since the boxes themselves are not
            // clickable.
            case R.id.layout_vip_yearly:
                monthlyCheck.setChecked(false);
                yearlyCheck.setChecked(true);
                break;
            case R.id.layout_vip_monthly:
                yearlyCheck.setChecked(false);
                monthlyCheck.setChecked(true);
                break;
            case R.id.tv_next:
                purchaseSelectedPlan();
                break;
            default:
                break;
        }
    }

    /**
     * Tapping Next zeroes freeLayerCount, so back no longer shows the get-VIP-free layer.
     */
    private void purchaseSelectedPlan() {
        freeLayerCount = 0;
        // The tap is ignored while the free layout's alpha is under 0.5, that is, once
        // onOffsetChanged has collapsed the app bar more than halfway.
        if (freeLayout.getAlpha() < 0.5f) {
            return;
        }
        if (canPurchase()) {
            // Yearly when checked; otherwise monthly, also when neither box is checked.
            if (yearlyCheck.isChecked()) {
                com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.yearly.50", "301");
                StatisticsManager.getInstance().trackEvent("vip_set_cli", new String[] {"", "1"});
            } else {
                if (AbTestManager.getInstance().isCurrentUser("a")) {
                    com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.monthly.100.1", "301");
                } else {
                    com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.monthly.65", "301");
                }
                StatisticsManager.getInstance().trackEvent("vip_set_cli", new String[] {"", "0"});
            }
        }
    }

    /**
     * Checks network, then login, then an existing purchase, and returns true only when all pass.
     * A logged-out user gets the login layer, and the flag and EventBus registration let
     * onEventAccountChanged resume the purchase after login.
     */
    private boolean canPurchase() {
        boolean can = false;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.webview_error_tip_connect_to_network);
        } else if (AccountManager2.currentAccount() == null) {
            layerManager.showLayer(R.id.layer_login);
            resumeAfterLogin = true;
            // EventBus rejects registering the same subscriber twice, so a second logged-out tap
            // must skip this.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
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
                new UserCDialogCallback(this, dialog)
                );
        dialog.show(this);
    }

    /**
     * Only a lifetime VIP gets the description, the subscribe buttons, the trial icon and an
     * expiry query; other VIPs keep the header as showVipLayout set it.
     */
    private void updateTrialInfo() {
        if (VipManager.getInstance(this).isLifetimeVip()) {
            vipTitle.setText(getResources().getString(R.string.setting_vip_user));
            vipDesc.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_vip_btn).setVisibility(View.VISIBLE);
            mainIcon.setBackgroundResource(R.drawable.setting_vip_trail_icon);
            VipManager.getInstance(this).queryVipExpiry();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPurchaseFinish(final EventMessages.BillingEvent event) {
        // A finished purchase forces the VIP layout, which setupVipLayout rebuilds from the new
        // isVip.
        isVip = true;
        setupVipLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPurchaseStateChanged(final EventMessages.DualStateEvent event) {
        // event.changed becomes the new VIP flag and picks the layout.
        isVip = event.changed;
        setupVipLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTrialEndTime(final EventMessages.TimestampEvent event) {
        final long endTime = event.timestamp;
        if (endTime == 0) {
            return;
        }
        // vipTitle stays null until showVipLayout runs, so a page that has only shown the free
        // layout ignores this event.
        if (vipTitle != null && VipManager.getInstance(this).isLifetimeVip()) {
            // Seconds become whole days rounded down plus one: 3,600 s is 3,600,000 ms, which
            // divided by 86,400,000 gives 0, shown as 1 day.
            long millisecond = endTime * 1000;
            int days = (int) (millisecond / (24 * 60 * 60 * 1000) + 1);
            final String dayString = "<font color='" + "#ffd716" + "'>" + days + "</font >";
            vipTitle.setText(Html.fromHtml(getResources().getString(R.string.vip_trail_remaining) + "&nbsp;"
                    + dayString
                    + "&nbsp;"
                    + getResources().getString(R.string.days)));
        }
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        // Toolbar height in dp: 81 with a translucent status bar, 56 without; range is how far the
        // app bar scrolls above it.
        int toolbarHeight = isStatusBarTranslucent() ? 81 : 56;
        int range = appBarLayout.getHeight() - CommonUtils.dpToPxInt(toolbarHeight);
        // 0 when expanded, 1 when collapsed. A 500 px bar with an 81 dp toolbar at 2 px per dp
        // gives range 500 - 162 = 338, and verticalOffset -169 gives 0.5.
        final float offset = Math.abs(verticalOffset / (float) range);
        if (isVip) {
            mainIcon.setAlpha(1 - offset);
            iconView.setAlpha(1 - offset);
            vipTitle.setAlpha(1 - offset);
            if (vipDesc.getVisibility() != View.GONE) {
                vipDesc.setAlpha(1 - offset);
            }
        } else {
            // The free layout fades as one view, and purchaseSelectedPlan tests this alpha.
            freeLayout.setAlpha(1 - offset);
        }
        animateIcon(range, verticalOffset);
    }

    private View titleLayout, backButton;

    View titleView;

    /**
     * range + verticalOffset is 0 exactly when verticalOffset equals -range. Each 200 ms fade
     * starts only from the opposite visibility: a fade-in from INVISIBLE, a fade-out from VISIBLE.
     */
    private void animateIcon(int range, int verticalOffset) {
        // show the title once the app bar is fully collapsed, hide it otherwise
        if ((range + verticalOffset) == 0) {
            if (titleView.getVisibility() == View.INVISIBLE) {
                Animation enterAni = ViewAnimations.alpha(0.0f, 1.0f, 200);
                enterAni.setAnimationListener(new UserCEnterAnimationListener(this));
                titleView.startAnimation(enterAni);
            }
        } else {
            if (titleView.getVisibility() == View.VISIBLE) {
                Animation exitAni = ViewAnimations.alpha(1.0f, 0.0f, 200);
                exitAni.setAnimationListener(new UserCExitAnimationListener(this));
                titleView.startAnimation(exitAni);
            }
        }
    }

    /**
     * Factory for layerManager. The login layer gets enter "4", and the get-VIP-free layer is
     * inflated from get_pro_free_layer, whose root must be a Layer for the cast. Any other id
     * yields null.
     */
    @Override
    public Layer createLayer(int id) {
        Layer l = null;
        if (id == R.id.layer_login) {
            l = new LoginLayer(this, "4");
        } else if (id == R.id.layer_get_vip_free) {
            l = (Layer) LayoutInflater.from(this).inflate(R.layout.get_pro_free_layer, null);
        }
        return l;
    }


    /**
     * When dispatchKey returns false, back shows the get-VIP-free layer while freeLayerCount is
     * above 0 and counts it down, or else calls super.onBackPressed. When it returns true, the
     * free layer is also hidden if visible. A logged-in non-VIP starting at 1 sees the layer on
     * the first such back and reaches super on the next.
     */
    @Override
    public void onBackPressed() {
        if (!layerManager.dispatchKey(KeyEvent.KEYCODE_BACK)) {
            if (freeLayerCount > 0) {
                layerManager.showLayer(R.id.layer_get_vip_free);
                freeLayerCount--;
            } else {
                super.onBackPressed();
            }
        } else {
            if (layerManager.isVisible(R.id.layer_get_vip_free)) {
                layerManager.hideLayer(R.id.layer_get_vip_free);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountChanged(final EventMessages.AccountSelectedEvent event) {
        // Acts only when canPurchase set the flag and both the event and AccountManager2 report an
        // account.
        if (resumeAfterLogin && event.account != null && AccountManager2.currentAccount() != null) {
            // A one-time resume, so later account events start no further purchase; the page stays
            // registered (SettingBaseActivity) for its VIP events. Unlike onClick, no vip_set_cli
            // event is tracked here.
            resumeAfterLogin = false;
            // The checks run again, so a lost network or an existing purchase still stops the
            // launch with its own feedback.
            if (!canPurchase()) {
                return;
            }
            // The same product choice as purchaseSelectedPlan, read from the checkboxes as they
            // were left before login.
            if (yearlyCheck.isChecked()) {
                com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.yearly.50", "301");
            } else {
                if (AbTestManager.getInstance().isCurrentUser("a")) {
                    com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.monthly.100.1", "301");
                } else {
                    com.android.vending.billing.subscription.BillingHelper.getInstance(this).launchPurchase(this, "com.jb.safebox.vip.subs.monthly.65", "301");
                }
            }
        }
    }
}
