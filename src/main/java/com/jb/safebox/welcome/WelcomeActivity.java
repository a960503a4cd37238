/*
 * First-run screen with two ways in. The OK button overlays a LoginLayer and listens on EventBus
 * for account selection or a login skip. The local-data link overlays a PinReinputView. A
 * completed PIN or a selected account leads to enterApp, which writes the welcome preference,
 * opens LauncherActivity with the navigation extra and finishes. Skipping login swaps the login
 * layer for the PIN view. The activity registers with EventBus when the login layer is shown, and
 * unregisters when the layer is removed or the activity is destroyed.
 */
package com.jb.safebox.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;
import com.jb.safebox.abtest.AbTestManager;
import com.jb.safebox.account.login.LoginLayer;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.pin.PinReinputView;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.AppUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends LauncherBaseActivity implements View.OnClickListener, PinReinputView.PinReinputCallback {
  private LoginLayer loginLayer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the flag is already in place while the base class runs its
    // creation.
    setPinRequired(false);
    super.onCreate(savedInstanceState);
    setupViews();
  }

  protected void setupViews() {
    setContentView(R.layout.welcome_activity);
    StatisticsManager.getInstance().trackEvent("new_enter_show", new String[0]);
    findViewById(R.id.ok).setOnClickListener(this);
    TextView localData = (TextView) findViewById(R.id.local_data);
    localData.setOnClickListener(this);
    // The label is wrapped in <u> and parsed as HTML so it shows underlined, like a link.
    localData.setText(Html.fromHtml("<u>" + getString(R.string.local_data) + "</u>"));
    // Locking is turned off while the welcome flow runs; enterApp turns it off again just before
    // leaving.
    PrivacyTimer.setLockAllowed(false);
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed is never called, so back only removes the overlays and never leaves this
    // screen. Removing the login layer also drops the EventBus registration.
    if (loginLayer != null) {
      ((ViewGroup) findViewById(R.id.welcome_activity)).removeView(loginLayer);
      loginLayer = null;
      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
    }
    // The PIN view is found by its container id and removed if present.
    View container = findViewById(R.id.container);
    if (container != null) {
      ((ViewGroup) findViewById(R.id.welcome_activity)).removeView(container);
    }
  }

  @Override
  public void onPinCompleted() {
    EventBus.getDefault().post(new EventMessages.DismissEvent());
    enterApp();
  }

  @Override
  public void onPinCancelled() {
    View container = findViewById(R.id.container);
    if (container != null) {
      ((ViewGroup) findViewById(R.id.welcome_activity)).removeView(container);
    }
  }

  @Override
  public void onClick(View v) {

    if (v.getId() == R.id.ok) {

      // Debug builds toast the A/B test user.
      if (AppUtils.isDebuggable()) {
        ToastUtils.show("ab=  " + AbTestManager.getInstance().getUser());
      }

      StatisticsManager.getInstance().trackEvent("new_enter_cli", new String[0]);
      // The layer is created once and reused. The parent check stops a second tap from adding it
      // twice, which addView would reject because the view already has a parent.
      if (loginLayer == null) {
        loginLayer = new LoginLayer(this, "1");
      }
      if (loginLayer.getParent() == null) {
        ((ViewGroup) findViewById(R.id.welcome_activity)).addView(loginLayer, -1, -1);
      }
      // EventBus throws if the same subscriber registers twice, hence the check.
      if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this);
      }
      StatisticsManager.getInstance().trackEvent("c000_login_cloud", new String[0]);
    } else if (v.getId() == R.id.local_data) {
      // Inflating with the root as parent attaches the PIN view to it, so the next line can find
      // it by the container id.
      LayoutInflater.from(this).inflate(R.layout.pin_reinput_view, (ViewGroup) findViewById(R.id.welcome_activity));
      ((PinReinputView)findViewById(R.id.container)).setup(this, null, null);
      StatisticsManager.getInstance().trackEvent("c000_login_immediacy", new String[0]);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventAccountChanged(EventMessages.AccountSelectedEvent selectedEvent) {
    // A null account is ignored and the login layer stays open.
    if (selectedEvent.account != null) {
      enterApp();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventLoginSkip(EventMessages.ExitEvent skipEvent) {
    // Acts only while the login layer is shown: it removes the layer, unregisters from the bus and
    // opens the PIN view in its place, the same way tapping local data does.
    if (loginLayer != null) {
      ((ViewGroup) findViewById(R.id.welcome_activity)).removeView(loginLayer);
      loginLayer = null;
      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
      LayoutInflater.from(this).inflate(R.layout.pin_reinput_view, (ViewGroup) findViewById(R.id.welcome_activity));
      ((PinReinputView)findViewById(R.id.container)).setup(this, null, null);
    }
  }

  private void enterApp() {
    PrivacyTimer.setLockAllowed(false);
    Intent launcherIntent = new Intent(this, LauncherActivity.class);
    launcherIntent.putExtra("bundle_show_nav", true);
    // The preference is written before the launcher starts. AppDataManager is then started, and
    // finish removes this screen from the back stack.
    PreferenceHelper.getInstance("default_preference_file").put("welcome_page_show", false);
    startActivity(launcherIntent);
    AppDataManager.getInstance().start();

    StatisticsManager.getInstance().trackEvent("new_pin_enter_app", new String[0]);
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Covers leaving while still registered, so the bus keeps no reference to a destroyed
    // activity.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
}
