/*
 * Password step LoginLayer opens for REGISTERED_USER: the password is checked here, then passed to
 * AccountManager2.fetchRemoteAccount with NewUserLoginCallback. performLogin and finishLogin are
 * package-private later steps. performLogin fetches the account with the typed password and the
 * current account. finishLogin either replaces keys in place or decrypts all images first,
 * depending on entry. Loading is signalled only by posting SwitchEvent(true).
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

public class NewUserLoginLayout extends RelativeLayout implements View.OnClickListener {
	private EditText passwordField;

	/**
	 * Entry code; "3" selects in-place key replacement in finishLogin and it is also reported to
	 * statistics.
	 */
	String entry;

	public NewUserLoginLayout(Context context) {
		super(context);
	}

	public NewUserLoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		passwordField = (EditText) findViewById(R.id.et_password);
		passwordField.setOnEditorActionListener(new NewUserLoginEditorActionListener(this));
		findViewById(R.id.tv_login_complete).setOnClickListener(this);
		((ToolbarView)findViewById(R.id.tool_bar_view)).setBackgroundColor(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The trailing "0" tells this screen apart from the existing-user one, which reports "1"
		// to the same event.
		StatisticsManager.getInstance().trackEvent("login_reg_show", "", "", entry, "0");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_complete:
			submitLogin();
			break;
		}
	}

	private void submitLogin() {
		hideKeyboard();
		// Checks run in order: empty, fewer than 6 characters, then not alphanumeric; e.g. "abc12"
		// fails length and "abc12!" fails format.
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
		// 切换到loading状态
		EventBus.getDefault().post(new EventMessages.SwitchEvent(true));
		// The password logs in to the app server first; the key is restored or uploaded after.
		AccountManager2.fetchRemoteAccount(pin, new NewUserLoginCallback(this));
	}

	final void performLogin() {
		// 切换到loading状态
		EventBus.getDefault().post(new EventMessages.SwitchEvent(true));
		AccountEntity account = AccountManager2.currentAccount();
		// The password is read from the field again when this runs, and is bound with the current
		// account, possibly null, to the fetch callback.
		final String password = passwordField.getText().toString();
		AccountManager2.AccountFetcher fetcher = new AccountManager2.AccountFetcher();
		fetcher.fetch(new NewUserLoginAccountCallback(this,password,account));
	}

	final void finishLogin(AccountEntity account, String dataKey, String password) {
		// Entry "3" switches at once: keys replaced with the new data key and password, customer
		// key cleared, account made current, AccountSelectedEvent posted and data loading started;
		// other entries decrypt every image first and continue in NewUserLoginSuccessPrepRunnable.
		if ("3".equals(entry)) {
			AccountManager2.replaceKeys(dataKey, password);
			AppDataManager.getInstance().getAccountManager().setCustomerKey(null);
			AppDataManager.getInstance().getAccountManager().setCurrentAccount(account);
			EventBus.getDefault().post(new EventMessages.AccountSelectedEvent(account));
			AppDataManager.getInstance().start();
		} else {
			// 先切换到loading状态
			EventBus.getDefault().post(new EventMessages.SwitchEvent(true));
			ImageTaskQueue.decryptAllImages(new NewUserLoginSuccessPrepRunnable(this, dataKey, password, account));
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
