/*
 * Collects a new 6-digit pin twice from a PinGrid keypad and saves it once both entries match.
 * Digits build pinInput. The sixth digit locks input and posts a PinReinputCheckRunnable, which
 * reads and writes pinInput, firstPin and inputLocked. That runnable either swaps the tip labels,
 * shows a mismatch, or calls confirmPin. confirmPin stores the pin through AccountManager2 and
 * reports to the PinReinputCallback passed to setup.
 */
package com.jb.safebox.pin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.main.imagemanager.prefs.ImageTipsPrefs;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.ToastUtils;
import com.jb.utils.view.ViewAnimations;

public class PinReinputView extends RelativeLayout implements View.OnClickListener,
		PinGrid.PinCharacterListener {
	private PinReinputCallback listener;
	private String primaryKey;
	private String oldPin;
	private boolean hasExistingPin = false;

	public PinReinputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before a check completes; a null callback means completion and cancel are not
	 * reported.
	 */
	public void setup(PinReinputCallback l, String primaryKey, String oldPin) {
		this.listener = l;
		this.primaryKey = primaryKey;
		this.oldPin = oldPin;
	}

	@Override
	protected void onFinishInflate() {
		PinGrid grid = (PinGrid) findViewById(R.id.pin_grid);
		// The keypad is wired after inflation, so the pin_grid child must already exist.
		grid.setPinCharaterListener(this);
	}

	@Override
	public void onClick(View v) {
		if (inputLocked) {
			return;
		}
	}

	String pinInput = ""; // 6位密码
	String firstPin = ""; // 第一次设置的密码
	/**
	 * While true, digit, delete and cancel presses are ignored, from the sixth digit until the
	 * check runnable finishes.
	 */
	boolean inputLocked = false;

	final void refreshPinCodeBoxes() {
		ViewGroup container = (ViewGroup) findViewById(R.id.pin_code);
		int length = pinInput.length();
		// Every child of pin_code is cast to PinCodeRectView. The first length boxes are checked,
		// e.g. length 3 checks boxes 0–2 and clears the rest.
		for (int i = 0; i < container.getChildCount(); i++) {
			PinCodeRectView rect = (PinCodeRectView) container.getChildAt(i);
			rect.setChecked(i < length);
		}
	}

	private int gapPx = CommonUtils.dpToPxInt(5);
	private int animDurationMs = 440;

	final void showVerifyTips() {
		View tips = findViewById(R.id.pin_tips);
		View verify = findViewById(R.id.pin_verify_tips);
		tips.setVisibility(View.INVISIBLE);
		verify.setVisibility(View.VISIBLE);
		// Each slide offset is half of one label's width plus half of the other's plus gapPx, e.g.
		// widths 200 and 100 give 150 + gapPx pixels.
		Animation tipsOut = ViewAnimations.fadeSlide(false, -tips.getWidth() / 2
				- verify.getWidth() / 2 - gapPx, 0, animDurationMs);
		Animation verifyIn = ViewAnimations.fadeSlide(true, verify.getWidth() / 2
				+ tips.getWidth() / 2 + gapPx, 0, animDurationMs);
		verifyIn.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		tipsOut.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		tips.startAnimation(tipsOut);
		verify.startAnimation(verifyIn);
		StatisticsManager.getInstance().trackEvent("new_pin_pdw_succ", new String[0]);
	}

	public void showMismatch() {
		pinInput = "";
		firstPin = "";
		View tips = findViewById(R.id.pin_tips);
		View verify = findViewById(R.id.pin_verify_tips);
		verify.setVisibility(View.INVISIBLE);
		tips.setVisibility(View.VISIBLE);
		Animation tipsIn = ViewAnimations.fadeSlide(true, -tips.getWidth() / 2
				- verify.getWidth() / 2 - gapPx, 0, animDurationMs);
		Animation verifyOut = ViewAnimations.fadeSlide(false, verify.getWidth() / 2
				+ tips.getWidth() / 2 + gapPx, 0, animDurationMs);
		tipsIn.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		verifyOut.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		tips.startAnimation(tipsIn);
		verify.startAnimation(verifyOut);
		ToastUtils.show(R.string.pin_not_match);
		StatisticsManager.getInstance().trackEvent("new_pin_false", new String[0]);
	}

	public void confirmPin() {
		PrivacyTimer.setLockAllowed(false);
		// Read before the pin is written, so the toast can tell a reset from a first-time set.
		final boolean hadPin = AccountManager2.hasPin();
		// primaryKey takes precedence over oldPin; if both are empty, the pin is written directly.
		if (!TextUtils.isEmpty(primaryKey)) {
			AccountManager2.changePin(pinInput, primaryKey);
		} else if (!TextUtils.isEmpty(oldPin)) {
			boolean verify = AccountManager2.verifyPin(oldPin);
			if (!verify) {
				ToastUtils.show(R.string.pin_wrong);
				// A wrong old pin stops here, without saving, showing a success toast or calling
				// the listener.
				return;
			}
			AccountManager2.updatePin(pinInput);
		} else {
			AccountManager2.updatePin(pinInput);
		}

		if (hadPin) {
			ToastUtils.show(getResources().getString(R.string.pin_reset_success_tips));
		} else {
			ToastUtils.show(getResources().getString(R.string.pin_code_set_success_tips));
		}
		ImageTipsPrefs.markPinsTipShown();
		if (listener != null) {
			listener.onPinCompleted();
		}
	}

	@Override
	public void onDigit(String digit) {
		if (inputLocked) {
			return;
		}
		pinInput += digit;
		// Only the sixth digit triggers the check; input locks at once, so a seventh digit cannot
		// arrive.
		if (pinInput.length() == 6) {
			inputLocked = true;
			Runnable r = new PinReinputCheckRunnable(this);
			// The 100 ms delay lets refreshPinCodeBoxes draw the sixth box before the check runs.
			LauncherApplication.postDelayed(r, 100);
		}
		refreshPinCodeBoxes();
	}

	@Override
	public void onCancel() {
		if (inputLocked || listener == null) {
			return;
		}
		listener.onPinCancelled();
	}

	@Override
	public void onDelete() {
		if (inputLocked) {
			return;
		}
		// Delete on an empty entry changes nothing except redrawing the boxes.
		if (pinInput.length() > 0) {
			pinInput = pinInput.substring(0, pinInput.length() - 1);
		}
		refreshPinCodeBoxes();
	}

	public interface PinReinputCallback {
		void onPinCompleted();

		void onPinCancelled();
	}

}
