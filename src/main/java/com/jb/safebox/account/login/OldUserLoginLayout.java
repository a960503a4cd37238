/*
 * The password is checked here and sent with the secret path to AccountManager2.restoreWithPin,
 * together with an OldUserLoginResultCallback. finishLogin is the package-private completion step
 * that gets the data key and password. Like NewUserLoginLayout's, it switches the stored account
 * at once for entry "3" and decrypts all images first otherwise. LoginLayer calls setEntry and
 * setLoginInfo right after inflation, before the view is attached.
 */
package com.jb.safebox.account.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.CommonUtils;
import com.jb.utils.KeyboardUtils;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Password step for an existing account. It uses the account and secret path given to setLoginInfo.
 */
public class OldUserLoginLayout extends RelativeLayout implements View.OnClickListener {
	String entry;
	/**
	 * The account made current in finishLogin for entry "3"; package-private.
	 */
	AccountEntity account;
	private String secretPath;
	private EditText passwordField;

	public OldUserLoginLayout(Context context) {
		super(context);
	}

	public OldUserLoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before submitting: secretPath goes with the password to restoreWithPin.
	 */
	public void setLoginInfo(AccountEntity account, String secretPath) {
		this.account = account;
		this.secretPath = secretPath;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		passwordField = (EditText) findViewById(R.id.et_password);
		passwordField.setOnEditorActionListener(new OldUserLoginEditorActionListener(this));
		findViewById(R.id.tv_login_complete).setOnClickListener(this);
		((ToolbarView) findViewById(R.id.tool_bar_view)).setBackgroundColor(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reports "1" where both new-account screens report "0".
		StatisticsManager.getInstance().trackEvent("login_reg_show", "", "", entry, "1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_complete:
			submitPassword();
			break;
		}
	}

	private void hideKeyboard() {
		View foucsView = getFocusedChild();
		if (foucsView != null) {
			foucsView.clearFocus();
		}
		KeyboardUtils.setSoftInputVisible(foucsView != null ? foucsView : this, false);
	}

	private void submitPassword() {
		hideKeyboard();
		// Same rules as the other password screens: non-empty, at least 6 characters, alphanumeric
		// only; e.g. "12345" fails length.
		if (TextUtils.isEmpty(passwordField.getText())) {
			ToastUtils.show(R.string.login_password_length_error);
			return;
		}
		String password = passwordField.getText().toString();
		if (password.length() < 6) {
			ToastUtils.show(R.string.login_password_length_error);
			return;
		}
		if (!CommonUtils.isAlphanumeric(password)) {
			ToastUtils.show(R.string.login_primary_key_format_tips);
			return;
		}
		// 切换到loading状态
		EventBus.getDefault().post(new EventMessages.SwitchEvent(true));
		AccountManager2.restoreWithPin(password, secretPath, new OldUserLoginResultCallback(this, password));
	}

	final void finishLogin(String dataKey, String password) {
		// For entry "3" the switch happens in one pass: keys replaced, customer key cleared,
		// account made current, AccountSelectedEvent posted, which makes LoginLayer hide itself
		// when it has a manager, and data loading started.
		if ("3".equals(entry)) {
			AccountManager2.replaceKeys(dataKey, password);
			AppDataManager.getInstance().getAccountManager().setCustomerKey(null);
			AppDataManager.getInstance().getAccountManager().setCurrentAccount(account);
			EventBus.getDefault().post(new EventMessages.AccountSelectedEvent(account));
			AppDataManager.getInstance().start();
		} else {
			// 先切换到loading状态
			EventBus.getDefault().post(new EventMessages.SwitchEvent(true));
			// Other entries decrypt every image first, and OldUserLoginSuccessPrepRunnable
			// continues with the data key and password.
			ImageTaskQueue.decryptAllImages(new OldUserLoginSuccessPrepRunnable(this, dataKey, password));
		}
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}
}
