/*
 * A side menu whose buttons, avatar and labels open features through a delayed MenuItemClick and
 * reflect account, VIP and coin-wall state. onFinishInflate wires the buttons and paints the
 * initial state. After that, EventBus events received while the view is attached refresh the
 * avatar, user name, trial button, tip badges and the remaining-days label. Each click first sets
 * touchBlocked and then posts the action 200 ms later. showLoginTipsDialog is a static entry point
 * that builds a login prompt and posts it over EventBus instead of showing it.
 */
package com.jb.safebox.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.AppUtils;
import com.jb.utils.BaseApplication;
import com.evrotia.commerce.tokencoin.TokenCoinManager;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideBarView extends LinearLayout implements View.OnClickListener {
    private TextView advanceButton;
    private TextView appStoreButton;
    /**
     * Once true, onInterceptTouchEvent takes every touch away from the children. This class only
     * ever sets it to true.
     */
    boolean touchBlocked = false;
    /**
     * Holds a button resource id, and 0 means no button; restoreSelection treats ids of 0 or less
     * as nothing to change.
     */
    int selectedButtonId = 0;
    private TextView imageLockButton;
    private TextView passwordButton;

    public SlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses application resources, so it can be called without a view.
     */
    public static void showLoginTipsDialog(final int fromWhere) {
        ConfirmDialog cd = new ConfirmDialog();
        Resources res = BaseApplication.getInstance().getResources();
        String title = res.getString(R.string.login_tips_confirm);
        String message = res.getString(R.string.login_tips_confirm_des);
        String posText = res.getString(R.string.login_tips_login);
        // A null negative text leaves the dialog with only the login button.
        String negText = null;
        cd.setConfirmParams(title, message, negText, posText, new LoginCallback(cd, fromWhere));

        // The dialog is posted as a ViewEvent for a subscriber to display; this method does not
        // show it.
        EventBus.getDefault()
                .post(new EventMessages.ViewEvent(cd));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        passwordButton = (TextView) findViewById(R.id.bt_password);
        passwordButton.setOnClickListener(this);
        // for debug: toasts each focus change of the button.
        if (AppUtils.isDebuggable()) {
            passwordButton.setOnFocusChangeListener(new FocusToastListener(this));
        }
        imageLockButton = (TextView) findViewById(R.id.bt_image_lock);
        imageLockButton.setOnClickListener(this);
        advanceButton = (TextView) findViewById(R.id.bt_advance_features);
        advanceButton.setOnClickListener(this);
        appStoreButton = (TextView) findViewById(R.id.bt_app_store);
        appStoreButton.setOnClickListener(this);
        // appStoreButton has just been assigned, so the null guard inside passes here.
        refreshAppStoreVisibility();
        selectedButtonId = R.id.bt_image_lock;
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.lock).setOnClickListener(this);
        findViewById(R.id.avatar).setOnClickListener(this);
        refreshTrialButton();
        refreshAccountView();
        // oldId 0 skips the reset, so only the image-lock button is painted as selected.
        restoreSelection(0, selectedButtonId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault()
                .register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault()
                .unregister(this);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While touchBlocked is true, children get no further touches, which stops a second button
        // from firing before the posted action runs.
        return touchBlocked || super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onClick(final View v) {
        touchBlocked = true;
        final int id = v.getId();
        // The id is captured now and handled 200 ms later by MenuItemClick.
        postDelayed(new MenuItemClick(this, id), 200);
    }

    /**
     * Moves the highlight from oldId to newId; either id may be 0 to skip that half.
     */
    final void restoreSelection(final int oldId, final int newId) {
        // reset previous selection
        if (oldId > 0) {
            setUnselectedState(oldId);
        }

        // enable new selection
        if (newId > 0) {
            setSelectState(newId);
        }
    }

    /**
     * Only the image-lock and password ids are handled here.
     */
    private void setUnselectedState(final int buttonId) {
        Drawable drawable;
        TextView button;
        if (buttonId == R.id.bt_image_lock) {
            drawable = getResources().getDrawable(R.drawable.image_manager);
            button = imageLockButton;
        } else if (buttonId == R.id.bt_password) {
            drawable = getResources().getDrawable(R.drawable.lock_manager);
            button = passwordButton;
        } else {
            drawable = null;
            button = null;
        }
        button.setTextColor(getResources().getColor(android.R.color.black));
        // setCompoundDrawables draws a drawable at the bounds it already has, and a freshly loaded
        // one has empty bounds. Setting them to its minimum size makes the icon visible.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(drawable, null, null, null);
    }

    private void setSelectState(final int buttonId) {
        Drawable drawable;
        TextView button;
        if (buttonId == R.id.bt_image_lock) {
            drawable = getResources().getDrawable(R.drawable.image_manager_selected);
            button = imageLockButton;
        } else if (buttonId == R.id.bt_password) {
            drawable = getResources().getDrawable(R.drawable.lock_manager_selected);
            button = passwordButton;
        } else {
            drawable = null;
            button = null;
        }
        button.setTextColor(getResources().getColor(R.color.color_edit_pass_title_selected));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(drawable, null, null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountChanged(EventMessages.AccountSelectedEvent event) {
        refreshAccountView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPurchaseChanged(EventMessages.DualStateEvent event) {
        refreshAccountView();
    }

    /**
     * VisibilityEvent has two subscribers in this class; both run on each event, one refreshing
     * the account view and the other handling the days label and the trial button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVipChanged(EventMessages.VisibilityEvent event) {
        refreshAccountView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVipChanged(EventMessages.PermissionGrantedEvent event) {
        refreshTrialButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPromoteTipShow(EventMessages.SlideTipConfig config) {
        if (config.showPasswordTip) {
            findViewById(R.id.bt_password_tip).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.bt_password_tip).setVisibility(GONE);
        }

        if (config.showImageTip) {
            findViewById(R.id.bt_image_lock_tip).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.bt_image_lock_tip).setVisibility(GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTrialEndTime(EventMessages.TimestampEvent event) {
        long timestamp = event.timestamp;
        if (timestamp != 0 &&
                VipManager.getInstance(getContext()).isLifetimeVip()) {
            long end = timestamp * 1000L;
            // Rounds up to whole days from a seconds timestamp. For example, 86401 s gives
            // (86,400,999 / 86,400,000) + 1 = 2.
            int remainDay = (int) ((end - 1) / TimeUnit.DAYS.toMillis(1) + 1);
            TextView view = (TextView) findViewById(R.id.trial_remain_day);
            view.setVisibility(VISIBLE);
            view.setText(remainDay + " " + getResources().getString(R.string.days_in_plural));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotShowTrialEndTime(EventMessages.VisibilityEvent event) {
        // The days label is hidden only for users who are not lifetime VIP.
        if (!VipManager.getInstance(getContext()).isLifetimeVip()) {
            ((TextView) findViewById(R.id.trial_remain_day)).setVisibility(GONE);
        }
        refreshTrialButton();
    }

    private void refreshTrialButton() {
        TextView trialBtn = (TextView) findViewById(R.id.get_pro_free);

        VipManager vipManager = VipManager.getInstance(getContext());
        // The trial button is hidden for a VIP who is not lifetime VIP, or when the coin wall is
        // unavailable. A non-VIP or a lifetime VIP sees it while the wall is available.
        if ((vipManager.isVip() && !vipManager.isLifetimeVip()) ||
                !TokenCoinManager.isIntegralWallAvailable(getContext())) {
            trialBtn.setVisibility(GONE);
        } else {
            trialBtn.setVisibility(VISIBLE);
            trialBtn.setOnClickListener(this);
        }
    }

    private void refreshAccountView() {
        AccountEntity entity = AccountManager2.currentAccount();
        TextView usernameText = (TextView) findViewById(R.id.username);
        ImageView avatarView = (ImageView) findViewById(R.id.avatar);

        // VIP status outranks login: VIP shows the VIP avatar, a logged-in account shows the login
        // avatar, and otherwise the no-login avatar is shown.
        if (VipManager.getInstance(getContext()).isVip()) {
            avatarView.setImageResource(R.drawable.avatar_vip);
        } else if (entity != null) {
            avatarView.setImageResource(R.drawable.avatar_login);
        } else {
            avatarView.setImageResource(R.drawable.avatar_no_login);
        }

        if (entity != null) {
            usernameText.setText(entity.email);
        } else {
            usernameText.setText(R.string.slide_bar_no_login);
        }
        refreshAppStoreVisibility();

        // for debug
        if (AppUtils.isDebuggable()) {
            // setOnLongClickListener replaces any earlier listener, so repeated refreshes keep a
            // single one.
            avatarView.setOnLongClickListener(new CopyAccountListener(this));
        }
    }

    private void refreshAppStoreVisibility() {
        // Guards calls that arrive before onFinishInflate has assigned the button.
        if (appStoreButton != null) {
            if (!TokenCoinManager.isIntegralWallAvailable(getContext())) {
                appStoreButton.setVisibility(GONE);
            } else {
                appStoreButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch on the bar itself so nothing behind it receives it.
        return true;
    }
}
