/*
 * PIN lock screen built on a two-page pager: page 0 collects a six-digit PIN from PinGrid
 * callbacks, and page 1 takes the custom key to reset the PIN. onCreate routes the same way as the
 * custom key screen, going to welcome when no PIN exists and to the launcher when credentials
 * exist and locking is not allowed. Digits accumulate in pinCode and are verified at six. Success
 * plays the completion animation; a wrong PIN sets pinError, pulses the ring and schedules reset
 * runnables.
 */
package com.jb.safebox.pin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.welcome.WelcomeActivity;
import com.jb.utils.ToastUtils;
import com.jb.utils.view.NoTouchScrollViewPager;
import com.jb.utils.view.ViewPagerAdapter;

public class PinActivity extends LauncherBaseActivity implements View.OnClickListener, PinGrid.PinCharacterListener {

    private View pinView;
    private NoTouchScrollViewPager pinPager;
    PinCodeRoundContainer pinCodeContainer;
    View resetView;
    /**
     * Digits typed so far; onDigit and onDelete keep it between 0 and 6 characters.
     */
    String pinCode = "";
    private boolean unlocked = false;
    /**
     * Set on a wrong PIN; while true, onClick, onDigit, onCancel, onDelete and onBackPressed all
     * return early.
     */
    boolean pinError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager2.hasPin()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        } else if (AccountManager2.hasCredentials() && !PrivacyTimer.isLockAllowed()) {
            Intent intent = new Intent(this, LauncherActivity.class);
            startActivity(intent);
            finish();
        } else {
            setPinRequired(false);
            initViews();
        }
    }
    
    protected void initViews(){
        pinView = LayoutInflater.from(this).inflate(R.layout.pin, null);
        ((PinGrid) pinView.findViewById(R.id.pin_grid)).setPinCharaterListener(this);
        pinCodeContainer = (PinCodeRoundContainer) pinView.findViewById(R.id.pin_code);
        
        pinView.findViewById(R.id.pin_tips).setOnClickListener(this);
        boolean hasCustomKey = AccountManager2.hasCustomKey();
        // The reset link shows only when a custom key exists, since the reset page checks against
        // that key.
        pinView.findViewById(R.id.pin_tips).setVisibility(hasCustomKey ? View.VISIBLE : View.GONE);
        
        resetView = LayoutInflater.from(this).inflate(R.layout.pin_reset_input_private_key, null);
        EditText editText = (EditText) resetView.findViewById(R.id.login_private_key);
        editText.setOnEditorActionListener(new PinEditorActionListener(this));
        resetView.findViewById(R.id.ok).setOnClickListener(this);

        pinPager = new NoTouchScrollViewPager(getApplicationContext());
        // Page order follows the array: index 0 is the PIN pad and index 1 the reset form,
        // matching the indexes onClick and onBackPressed use.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(new View[] {
                pinView, resetView });
        pinPager.setBackgroundResource(R.color.color_account_login_bg);
        pinPager.setAdapter(pagerAdapter);

        setContentView(pinPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().trackEvent("lock_page_disp", "", "", "1");
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored once unlocked, while a full six-digit code is being handled, or during
        // the error state.
        if (unlocked || pinCode.length() == 6 || pinError)
            return;
        switch (v.getId()) {
        case R.id.pin_tips:
            pinPager.setCurrentItem(1, true);
            break;
        case R.id.ok:
            submitPrivateKey();
            break;
        }
    }

    private void submitPrivateKey() {
        EditText editText = (EditText) resetView.findViewById(R.id.login_private_key);
        if (TextUtils.isEmpty(editText.getText())) {
            ToastUtils.show(R.string.login_password_length_error);
        } else {
            String password = editText.getText().toString();
            // Keys shorter than 6 characters are rejected here before verifyCustomKey is called.
            if (password.length() < 6) {
                ToastUtils.show(R.string.login_password_length_error);
            } else {
                boolean correct = AccountManager2.verifyCustomKey(password);
                if (correct) {
                    // The verified key is passed to PinReInputActivity under BUNDLE_PRIMARY_KEY,
                    // and this screen closes.
                    Intent intent = new Intent(this, PinReInputActivity.class);
                    intent.putExtra("BUNDLE_PRIMARY_KEY", password);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.show(R.string.login_wrong_password);
                }
            }
        }
    }
    
    final void updatePinLength() {
        pinCodeContainer.setPinLength(pinCode.length());
    }

    public void onPinVerified() {
        // unlocked is set first so further input is ignored during the animation;
        // PinUnlockAnimationListener receives the animation callbacks.
        unlocked = true;
        PrivacyTimer.setLockAllowed(false);
        AccountManager2.setPin(pinCode);
        pinCodeContainer.playCompletionAnimation(new PinUnlockAnimationListener(this));
    }

    @Override
    public void onBackPressed() {
        if (unlocked || pinError)
            return;
        // Back on the reset page returns to the PIN pad; on the pad it sends the task to the
        // background.
        if (pinPager.getCurrentItem() == 1) {
            pinPager.setCurrentItem(0, true);
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onDigit(String digit) {
        if (unlocked || pinCode.length() == 6 || pinError)
            return;
        // Example: with "12345" typed, digit "6" makes "123456", and reaching length 6 triggers
        // verification. On failure the error color and pulse play, then ResetPinRunnable runs
        // after 180 ms and ClearPinErrorRunnable after 270 ms.
        pinCode += digit;
        if (pinCode.length() == 6) {
            if (AccountManager2.verifyPin(pinCode)) {
                onPinVerified();
            } else {
                pinError = true;
                ToastUtils.show(R.string.pin_wrong);
                pinCodeContainer.setPinError(true);
                pinCodeContainer.playPulseAnimation();
                LauncherApplication.postDelayed(new ResetPinRunnable(this), 180);
                LauncherApplication.postDelayed(new ClearPinErrorRunnable(this), 270);
            }
        }
        // Runs on every path, so all six pieces light up even when the PIN was wrong.
        updatePinLength();
    }

    @Override
    public void onCancel() {
        if (unlocked || pinCode.length() == 6 || pinError)
            return;
        moveTaskToBack(true);
    }

    @Override
    public void onDelete() {
        if (unlocked || pinCode.length() == 6 || pinError)
            return;
        // Delete on an empty code leaves it empty and only refreshes the ring.
        if (pinCode.length() > 0) {
            pinCode = pinCode.substring(0, pinCode.length() - 1);
        }
        updatePinLength();
    }

}
