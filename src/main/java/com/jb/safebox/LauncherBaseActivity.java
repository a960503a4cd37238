package com.jb.safebox;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.pin.CustomerKeyActivity;
import com.jb.safebox.pin.PinActivity;
import com.jb.safebox.pin.PinReInputActivity;
import com.jb.safebox.settings.AutoLockScheduler;
import com.jb.safebox.welcome.WelcomeActivity;
import com.jb.utils.BaseActivity;
import com.jb.utils.LogUtil;
import com.jb.utils.PreferenceHelper;

public class LauncherBaseActivity extends BaseActivity {

	/**
	 * Base for the app's screens: fixed portrait, translucent status bar from KitKat, and a PIN
	 * check on resume.
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 屏幕锁死 防止屏幕旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// "透明"状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/**
	 * True where onCreate made the status bar translucent, so content starts under it.
	 */
	public boolean isStatusBarTranslucent() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Static, so one call of setFinishAll(true) makes every screen based on this class finish when
	 * it resumes.
	 */
	private static boolean finishAll = false;

	private boolean pinRequired = true;

	public void setPinRequired(boolean pinRequired) {
		this.pinRequired = pinRequired;
	}

	private boolean finishAfterPin = true;

	public void setFinishAfterPin(boolean finishAfterPin) {
		this.finishAfterPin = finishAfterPin;
	}

	public void setFinishAll(boolean finishAll) {
		LauncherBaseActivity.finishAll = finishAll;
		if (LauncherBaseActivity.finishAll) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The auto-lock is only scheduled when the whole app leaves the foreground, not when
		// moving between its own screens.
		if (pinRequired && !isAppInForeground()) {
			AutoLockScheduler.schedule();
		}
	}

	/**
	 * super.onResume is always called before any return or finish, as the Activity lifecycle
	 * requires.
	 */
	@Override
	protected void onResume() {
		LogUtil.logAlpha("onResume finish all= " + finishAll);

		if (finishAll) {
			super.onResume();
			finish();
			return;
		}

		if (!pinRequired) {
			super.onResume();
			return;
		}

		isAppInForeground();

		super.onResume();

		// Order matters: with neither a PIN nor a custom key a first run is welcomed and a later
		// one sent to set a PIN, otherwise a locked app goes to the PIN screen (the custom-key
		// screen where there is no PIN), and an unlocked one is only sent there when the
		// auto-lock is active.
		if (!AccountManager2.hasPin() && !AccountManager2.hasCustomKey()) {
			boolean firstRun = PreferenceHelper.getInstance("default_preference_file").get("welcome_page_show", new Boolean[] {true});
			startActivity(new Intent(LauncherBaseActivity.this, firstRun ? WelcomeActivity.class : PinReInputActivity.class));
		} else if (!AccountManager2.hasCredentials()) {
			startActivity(new Intent(LauncherBaseActivity.this, AccountManager2.hasPin() ? PinActivity.class : CustomerKeyActivity.class));
		} else {
			if (!AutoLockScheduler.isActive()) {
				AutoLockScheduler.cancel();
				// Unlocked with no lock pending: the timer is cancelled and this screen stays,
				// skipping finishAfterPin.
				return;
			} else {
				startActivity(new Intent(LauncherBaseActivity.this, AccountManager2.hasPin() ? PinActivity.class : CustomerKeyActivity.class));
			}
		}

		if (finishAfterPin) {
			this.finish();
		}
	}

	/**
	 * Failures to start an activity are printed and swallowed, so callers never see the exception.
	 */
	@Override
	public void startActivity(Intent intent) {
		try {
			super.startActivity(intent);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		try {
			super.startActivityForResult(intent, requestCode, options);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

}
