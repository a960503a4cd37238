/*
 * Lock screen unlocked with the user's custom key instead of a PIN. onCreate routes first: to the
 * welcome flow when no custom key exists, straight to the launcher when credentials exist and the
 * privacy timer does not allow locking, and otherwise it builds the form. A correct key clears the
 * lock flag, stores the key, refreshes purchases and opens the launcher. A wrong key reveals a
 * link that overlays a LoginLayer and registers on EventBus, where an AccountSelectedEvent
 * carrying an account unlocks the same way.
 */
package com.jb.safebox.pin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountStore;
import com.jb.safebox.account.login.LoginLayer;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.welcome.WelcomeActivity;
import com.jb.utils.ToastUtils;
import com.jb.utils.view.ViewAnimations;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerKeyActivity extends LauncherBaseActivity 
                        implements TextWatcher, View.OnClickListener {

    EditText passwordInput;
    View unlockButton;
    private TextView verifyLoginText;
    private LoginLayer loginLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager2.hasCustomKey()) {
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

    private void initViews() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.customer_key_activity, null);
        setContentView(inflate);
        LauncherActivityView.applyStatusBarOffset(inflate, -1);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.addTextChangedListener(this);
        passwordInput.setOnEditorActionListener(new CustomerKeyEditorListener(this));
        
        verifyLoginText = (TextView) findViewById(R.id.verify_login);
        String verifyString = getResources().getString(R.string.verify_login);
        
        // Wrapping the text in <u> tags makes Html.fromHtml render the verify link underlined.
        verifyLoginText.setText(Html.fromHtml("<u>" + verifyString + "</u>"));
        verifyLoginText.setOnClickListener(this);
        
        unlockButton = findViewById(R.id.unlock);
        unlockButton.setOnClickListener(this);
        
        // Starts hidden because the field is empty; afterTextChanged shows it once text appears.
        setUnlockVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Deferred by 300 ms on the input's message queue, so focus and keyboard handling run
        // after onResume has returned.
        passwordInput.postDelayed(new FocusKeyboardRunnable(this), 300);
        StatisticsManager.getInstance().trackEvent("lock_page_disp", "", "", "2");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.unlock) {
            // Empty input only shows the length error toast and never reaches verifyCustomKey.
            if (TextUtils.isEmpty(passwordInput.getText())) {
                ToastUtils.show(R.string.login_password_length_error);
            } else {
                String password = passwordInput.getText().toString();
                boolean correct = AccountManager2.verifyCustomKey(password);
                if (correct) {
                    // The lock flag is cleared and the key stored before the launcher starts.
                    // checkCustomerKeyCrash and the statistics calls come after finish(), which
                    // only schedules the close, so they still run.
                    PrivacyTimer.setLockAllowed(false);
                    AccountManager2.setCustomerKey(password);
                    com.android.vending.billing.subscription.BillingHelper.getInstance(this).refreshPurchases();
                    Intent intent = new Intent(this, LauncherActivity.class);
                    intent.putExtra("bundle_show_vip_guide", true);
                    startActivity(intent);
                    finish();
                    AccountManager2.checkCustomerKeyCrash();
                    StatisticsManager.getInstance().trackEvent("lock_succ", "", "", "2");
                    StatisticsManager.getInstance().uploadIfDue();
                } else {
                    ToastUtils.show(R.string.login_password_not_match);
                    // Clearing the field also hides the unlock button through afterTextChanged;
                    // the login verification link becomes visible as an alternative.
                    passwordInput.setText("");
                    verifyLoginText.setVisibility(View.VISIBLE);
                }
            }
        } else if(view.getId() == R.id.verify_login) {
            AccountStore accountManager = AppDataManager.getInstance().getAccountManager();
            // The overlay appears only when an account store exists and holds a non-empty email;
            // otherwise the tap does nothing.
            if(accountManager != null) {
                String email = accountManager.getEmail();
                if(!TextUtils.isEmpty(email)) {
                    // Kept while it exists; onBackPressed sets it to null, so the next tap builds
                    // a fresh layer.
                    if(loginLayer == null) {
                        loginLayer = new LoginLayer(this, "3");
                    }
                    loginLayer.setEmail(email);
                    ((ViewGroup) findViewById(R.id.customer_key_activity)).addView(loginLayer, -1, -1);
                    // Subscribes onEventAccountChanged only while the login overlay is shown; back
                    // and destroy unregister it.
                    EventBus.getDefault().register(this);
                    StatisticsManager.getInstance().trackEvent("c000_login_verify");
                }
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountChanged(EventMessages.AccountSelectedEvent event) {
        // An event with a null account leaves the lock screen in place.
        if (null != event.account) {
            PrivacyTimer.setLockAllowed(false);
            Intent intent = new Intent(this, LauncherActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens only after a verify tap, so it is checked before unregistering.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the login overlay and drops its subscription. With no overlay, the
        // task moves to the background instead of finishing, so the lock screen stays in place.
        if(loginLayer != null) {
            ((ViewGroup) findViewById(R.id.customer_key_activity)).removeView(loginLayer);
            loginLayer = null;
            if(EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //ignore execpt EditorListener
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // ignore except EditorListener
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text shows the unlock button; an empty field hides it.
        int visibility = s.length() == 0 ? View.GONE : View.VISIBLE;
        setUnlockVisibility(visibility);
    }

    private void setUnlockVisibility(int visibility) {
        // Comparing with the current visibility keeps repeated keystrokes from restarting the
        // fade. For example, typing a second character keeps VISIBLE and skips the animation.
        if (visibility != unlockButton.getVisibility()) {
            unlockButton.setVisibility(visibility);
            AnimationSet animations = ViewAnimations.fade(visibility == View.VISIBLE, .5f, 200);
            unlockButton.startAnimation(animations);
        }
    }
}
