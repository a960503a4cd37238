package com.jb.safebox.account.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.amazon.StoragePaths;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.safebox.main.LoadingDialog;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.CommonUtils;
import com.jb.utils.KeyboardUtils;
import com.jb.utils.ToastUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.NoTouchScrollViewPager;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;
import com.jb.utils.view.ViewPagerAdapter;

/**
 * Account centre: page 0 shows the signed-in account, page 1 changes the account password (the
 * custom key). A change checks the current password against the custom key, asks the app server
 * for the account's state, checks an old account's password against its cloud key file too,
 * changes the password on the server, then uploads the key under the new password.
 */
public class AccountCenterLayer extends LinearLayout implements Layer, View.OnClickListener {
	LoadingDialog loadingHelper = new LoadingDialog();

	EditText currentPasswordInput;

	EditText newPasswordInput;

	EditText repeatPasswordInput;

	ViewPager viewPager;

	/**
	 * The current password of the change under way.
	 */
	String currentPassword;

	private ToolbarView toolbar;

	/**
	 * On the info page, which the pager adds to the layer only once it lays out.
	 */
	private TextView emailView;

	public AccountCenterLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		toolbar = (ToolbarView) findViewById(R.id.tool_bar_view);
		toolbar.setTitle(getContext().getString(R.string.account_center_title));
		toolbar.setBtBack(this);

		View infoPage = findViewById(R.id.account_center_info_page);
		View passwordPage = findViewById(R.id.account_center_password_page);
		((ViewGroup) infoPage.getParent()).removeView(infoPage);
		((ViewGroup) passwordPage.getParent()).removeView(passwordPage);
		viewPager = new NoTouchScrollViewPager(getContext());
		viewPager.setAdapter(new ViewPagerAdapter(new View[] {infoPage, passwordPage}));
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				toolbar.setTitle(getContext().getString(position == 0 ? R.string.account_center_title
						: R.string.account_center_change_password_title));
			}
		});

		currentPasswordInput = (EditText) passwordPage.findViewById(R.id.account_center_current_password);
		newPasswordInput = (EditText) passwordPage.findViewById(R.id.account_center_new_password);
		repeatPasswordInput = (EditText) passwordPage.findViewById(R.id.account_center_repeat_password);
		emailView = (TextView) infoPage.findViewById(R.id.account_center_email);
		infoPage.findViewById(R.id.account_center_change_password).setOnClickListener(this);
		passwordPage.findViewById(R.id.account_center_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.account_center_change_password) {
			viewPager.setCurrentItem(1, true);
		} else if (id == R.id.account_center_confirm) {
			submitPasswordChange();
		} else if (id == R.id.bt_back) {
			onBackPressed();
		}
	}

	/**
	 * Both new fields follow the login rules: 6 or more alphanumeric characters, the repeat equal.
	 */
	private void submitPasswordChange() {
		hideKeyboard();
		String current = currentPasswordInput.getText().toString();
		String password = newPasswordInput.getText().toString();
		if (TextUtils.isEmpty(current) || TextUtils.isEmpty(password) || password.length() < 6) {
			ToastUtils.show(R.string.login_password_length_error);
			return;
		}
		if (!CommonUtils.isAlphanumeric(password)) {
			ToastUtils.show(R.string.login_primary_key_format_tips);
			return;
		}
		if (!password.equals(repeatPasswordInput.getText().toString())) {
			ToastUtils.show(R.string.login_password_not_match);
			return;
		}
		if (!AccountManager2.verifyCustomKey(current)) {
			ToastUtils.show(R.string.login_wrong_password);
			return;
		}
		AccountEntity account = AccountManager2.currentAccount();
		if (account == null) {
			return;
		}
		currentPassword = current;
		loadingHelper.show(getContext());
		AmazonApi.authenticate(account.accessToken, new LoginStateCallback(this, password));
	}

	/**
	 * An old account's password is checked against its cloud key file before the change.
	 */
	final void verifyAndSavePassword(String password) {
		loadingHelper.show(getContext());
		AccountManager2.restoreWithPin(currentPassword, StoragePaths.SECRET_KEY_FILE,
				new KeyVerifyCallback(this, password));
	}

	/**
	 * Other accounts are checked by the server itself when the password changes.
	 */
	static void startNewUserFlow(AccountCenterLayer layer, String password) {
		layer.loadingHelper.show(layer.getContext());
		AmazonApi.changePassword(layer.currentPassword, password,
				new ProfileUploadCallback(new KeyVerifyCallback(layer, password)));
	}

	/**
	 * The server took the new password: the change under way is over.
	 */
	final void resetAfterSuccess() {
		currentPassword = null;
		hideKeyboard();
	}

	/**
	 * Uploads the key under the new password; KeyResetCallback ends the change.
	 */
	final void savePassword(String password) {
		loadingHelper.show(getContext());
		AccountManager2.uploadKeys(password, new KeyResetCallback(this, password));
	}

	private void hideKeyboard() {
		View focusView = findFocus();
		if (focusView != null) {
			focusView.clearFocus();
		}
		KeyboardUtils.setSoftInputVisible(focusView != null ? focusView : this, false);
	}

	@Override
	public void show(LayerAnimationCallback callback) {
		AccountEntity account = AccountManager2.currentAccount();
		emailView.setText(account == null ? "" : account.email);
		Animation animation = ViewAnimations.fadeSlide(true, 0, CommonUtils.dpToPxInt(100), 200);
		startAnimation(animation);
	}

	@Override
	public boolean hide(LayerAnimationCallback callback) {
		hideKeyboard();
		return true;
	}

	/**
	 * Back leaves the password page first, then closes the layer.
	 */
	@Override
	public boolean onBackPressed() {
		if (viewPager.getCurrentItem() != 0) {
			viewPager.setCurrentItem(0, true);
			return true;
		}
		ViewLayerManager layerManager = ViewLayerManager.obtainLayerManager(this);
		if (layerManager == null) {
			return false;
		}
		layerManager.hideLayer(R.id.layer_account_center);
		return true;
	}

	@Override
	public boolean onMenuPressed() {
		return false;
	}

	@Override
	public boolean onHomePressed() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps do not reach the views under this layer.
		return true;
	}
}
