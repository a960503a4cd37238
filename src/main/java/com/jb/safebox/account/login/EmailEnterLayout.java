/*
 * Runs the first login step: the user enters an email, it is checked and sent to
 * AccountManager2.loginAccount, and once an EnabledEvent reports a code was sent, the same view
 * reveals the code field, starts a resend countdown and later submits email plus code to
 * registerAccount. The next button's action depends on whether the code field is still GONE, so
 * that view's visibility is the stage state. Loading is switched by posting SwitchEvent on the
 * EventBus for LoginLayer's dialog. The view is registered on the bus only while attached, and
 * detaching also stops the countdown.
 */
package com.jb.safebox.account.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.LastEmailStore;
import com.jb.utils.AppUtils;
import com.jb.utils.CommonUtils;
import com.jb.utils.KeyboardUtils;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmailEnterLayout extends LinearLayout implements View.OnClickListener {
	private EditText emailField;
	
	private EditText verifyCodeField;
	
	TextView loginNextButton;

	private long lastClickTime;

	private String entry;

	/**
	 * One instance is reused for every tick so removeCallbacks in onDetachedFromWindow can cancel
	 * whichever tick is pending.
	 */
	private Runnable resendRunnable = new ResendCountdown(this);

	public EmailEnterLayout(Context context) {
		super(context);
	}

	public EmailEnterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are looked up here, after inflation, so setEntry and setEmail need this to have
		// run first.
		loginNextButton = (TextView) findViewById(R.id.tv_login_next);
		loginNextButton.setOnClickListener(this);

		emailField = (EditText) findViewById(R.id.et_email);
		emailField.setOnClickListener(this);
		emailField.setOnEditorActionListener(new EmailEditorActionListener(this));
		// The last stored email is filled in only when one exists; otherwise the field is left
		// untouched.
		String lastEmail = LastEmailStore.getLastEmail(getContext());
		if (!TextUtils.isEmpty(lastEmail)) {
			emailField.setText(lastEmail);
		}
		verifyCodeField = (EditText) findViewById(R.id.et_verify_code);
		verifyCodeField.setOnEditorActionListener(new VerifyCodeEditorActionListener(this));
		findViewById(R.id.tv_resend).setOnClickListener(this);
		findViewById(R.id.tv_skip).setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
		// Without this the countdown would keep reposting itself every second to a detached view.
		removeCallbacks(resendRunnable);
	}

	@Override
	public void onClick(View v) {
		// The debounce time is shared by all clickable children, so resend at 1000 ms followed by
		// next at 1500 ms drops the second click (500 < 600).
		long curClickTime = System.currentTimeMillis();
		// 忽略600毫秒内的重复点击
		if (curClickTime - lastClickTime < 600) {
			return;
		}
		lastClickTime = curClickTime;
		switch (v.getId()) {
		case R.id.tv_resend:
			resendCode();
			break;
		case R.id.tv_login_next:
			// The code field stays GONE until showVerifyCodeStage runs, so its visibility picks
			// the email step or the code step.
			if (verifyCodeField.getVisibility() == GONE) {
				submitEmail();
				StatisticsManager.getInstance().trackEvent("login_next_cli", "", "", entry);
			} else {
				submitLoginWithCode();
				StatisticsManager.getInstance().trackEvent("login_codes_cli", "", "", entry);
			}
			break;
		case R.id.tv_skip:
			EventBus.getDefault().post(new EventMessages.ExitEvent());
			StatisticsManager.getInstance().trackEvent("c000_login_skip", "", "", entry);
			break;
		}
	}

	/**
	 * Runs on the main thread since it changes views and shows toasts; loading ends first on both
	 * outcomes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLoginCodeSend(EventMessages.EnabledEvent event) {
		// 切换到非loading状态
		EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
		if (event.codeSent) {
			showVerifyCodeStage();
		} else {
			ToastUtils.show(R.string.login_send_code_fail);
		}
	}

	private void submitLoginWithCode() {
		hideKeyboard();

		Editable mail = emailField.getText();
		Editable authCode = verifyCodeField.getText();
		// A null or shorter than six characters code is rejected here before any request; longer
		// codes pass unchanged.
		if (authCode == null || authCode.length() < 6) {
			ToastUtils.show(R.string.login_verifycation_code_error);
			return;
		}
		// 切换到loading状态
		EventBus.getDefault().post(new EventMessages.SwitchEvent(true));

		AccountManager2.registerAccount(mail.toString(), authCode.toString());

	}

	private void showVerifyCodeStage() {
		hideKeyboard();
		// Locks the email so the code is checked against the address it was sent to; resendCode
		// also reads this field.
		emailField.setFocusable(false);
		emailField.setFocusableInTouchMode(false);
		verifyCodeField.setVisibility(VISIBLE);
		findViewById(R.id.tv_email_tip).setVisibility(GONE);
		findViewById(R.id.tv_verify_code_tip).setVisibility(VISIBLE);
		findViewById(R.id.login_verify_code_resend).setVisibility(VISIBLE);
		startResendCountdown();
		StatisticsManager.getInstance().trackEvent("login_codes_show", "", "", entry);
	}

	private void startResendCountdown() {
		TextView resendView = (TextView) findViewById(R.id.tv_resend);
		resendView.setEnabled(false);
		// The text starts at 60, but the tag is the real counter read by ResendCountdown: 10 on
		// debuggable builds, 60 otherwise, so the first tick a second later shows tag minus one.
		resendView.setText(String.valueOf(60));
		if (AppUtils.isDebuggable()) {
			resendView.setTag(10);
		} else {
			resendView.setTag(60);
		}
		postDelayed(resendRunnable, 1000);
	}

	public void resendCode() {
		// Sends to whatever the field holds, without validation or loading state; LoginLayer also
		// calls this for OLD_USER.
		AccountManager2.sendRegisterCode(emailField.getText().toString());
	}

	private void submitEmail() {
		hideKeyboard();
		Editable mail = emailField.getText();
		// Empty and malformed addresses get the same error message.
		if (TextUtils.isEmpty(mail)) {
			ToastUtils.show(R.string.login_email_format_error);
			return;
		}
		if (!CommonUtils.isValidEmail(mail.toString())) {
			ToastUtils.show(R.string.login_email_format_error);
			return;
		}
		// 切换到loading状态
		EventBus.getDefault().post(new EventMessages.SwitchEvent(true));
		AccountManager2.loginAccount(mail.toString());
	}

	/**
	 * Package-private so the editor-action listeners can call it; when nothing has focus, this
	 * view is used instead.
	 */
	final void hideKeyboard() {
		View foucsView = getFocusedChild();
		if (foucsView != null) {
			foucsView.clearFocus();
		}
		KeyboardUtils.setSoftInputVisible(foucsView != null ? foucsView : this, false);
	}

	public void setEmail(String email) {
		// Empty input is ignored; otherwise the field is filled and disabled so the given address
		// cannot be edited.
		if (!TextUtils.isEmpty(email)) {
			emailField.setText(email);
			emailField.setEnabled(false);
		}
	}

	public void setEntry(String entry) {
		this.entry = entry;
		// The soft keyboard is hidden only when entry is "3".
		if (!"1".equals(entry) && "3".equals(entry)) {
			KeyboardUtils.setSoftInputVisible(emailField, false);
		}
	}
}
