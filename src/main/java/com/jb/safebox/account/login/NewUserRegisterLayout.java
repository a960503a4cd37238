/*
 * Password-creation step LoginLayer opens for NEW_USER: the PIN is typed twice, checked here and
 * sent to AccountManager2.fetchRemoteAccount with NewUserSendCodeCallback. registerWithPassword is
 * the next step: it uploads keys under that PIN for the current account. The repeat tip stays
 * hidden until LoginLayerAnimationListener calls showRepeatTip after the slide-in.
 */
package com.jb.safebox.account.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.CommonUtils;
import com.jb.utils.KeyboardUtils;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class NewUserRegisterLayout extends RelativeLayout implements View.OnClickListener {
	private EditText passwordField;

	private EditText passwordRepeatField;

	private TextView repeatTipView;

	String entry;

	public NewUserRegisterLayout(Context context) {
		super(context);
	}

	public NewUserRegisterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		passwordField = (EditText) findViewById(R.id.et_password);
		passwordRepeatField = (EditText) findViewById(R.id.et_password_repeat);
		passwordRepeatField.setOnEditorActionListener(new NewUserRegisterEditorActionListener(this));
		findViewById(R.id.tv_login_complete).setOnClickListener(this);
		repeatTipView = (TextView) findViewById(R.id.tv_password_repeat_tip);
		((ToolbarView)findViewById(R.id.tool_bar_view)).setBackgroundColor(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Same event and "0" flag as NewUserLoginLayout, so both new-account screens report the
		// same way.
		StatisticsManager.getInstance().trackEvent("login_reg_show", "", "", entry, "0");
	}

	public void showRepeatTip() {
		repeatTipView.setVisibility(VISIBLE);
		// Grows from zero to full size around the horizontal center and top edge; a 500 ms delay
		// plus 500 ms run finishes one second after the call.
		ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setStartOffset(500);
		repeatTipView.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_complete:
			submitRegister();
			break;
		}
	}

	private void submitRegister() {
		hideKeyboard();
		// Checks run in order: empty, under 6 characters, not alphanumeric, empty repeat, then
		// exact match; e.g. "abc123" with repeat "abc124" passes every check but the last.
		if (TextUtils.isEmpty(passwordField.getText())) {
			ToastUtils.show(R.string.login_password_length_error);
			return;
		}
		String pin = passwordField.getText().toString();
		if (pin.length() < 6) {
			ToastUtils.show(R.string.login_password_length_error);
			return;
		}
		if (!CommonUtils.isAlphanumeric(pin)) {
			ToastUtils.show(R.string.login_primary_key_format_tips);
			return;
		}
		if (TextUtils.isEmpty(passwordRepeatField.getText())) {
			ToastUtils.show(R.string.login_password_length_error);
			return;
		}
		if (!passwordRepeatField.getText().toString().equals(pin)) {
			ToastUtils.show(R.string.login_password_not_match);
			return;
		}
		// 切换到loading状态
		EventBus.getDefault().post(new EventMessages.SwitchEvent(true));
		// The password is set on the app server first; the PIN goes to the callback so
		// registerWithPassword can upload the key with it.
		AccountManager2.fetchRemoteAccount(pin, new NewUserSendCodeCallback(this,pin));
	}

	final void registerWithPassword(String pin) {
		AccountEntity account = AccountManager2.currentAccount();
		// With no current account nothing is uploaded; loading is turned off and the send-failure
		// toast is shown.
		if (account != null) {
			// Uploads the key under the same PIN, with the current account bound to the
			// callback.
			AccountManager2.uploadKeys(pin, new NewUserRegisterResultCallback(this, pin, account));
		} else {
			// 切换到非loading状态
			EventBus.getDefault().post(new EventMessages.SwitchEvent(false));
			ToastUtils.show(R.string.login_send_code_fail);
		}
	}

	private void hideKeyboard() {
		View foucsView = getFocusedChild();
		if (foucsView != null) {
			foucsView.clearFocus();
		}
		// When nothing has focus, the keyboard is hidden through this view instead.
		KeyboardUtils.setSoftInputVisible(foucsView != null ? foucsView : this, false);
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}
}
