/*
 * Drives a full-screen login overlay with two pages: an email page that requests and then submits
 * a verification code, and a key page that either sets a key (reset mode) or checks it against a
 * stored SHA-1 hash. Each request shows the loading dialog, and its result comes back as an
 * EventBus event, which the layer only receives while attached. onEventVerifyCode sets account and
 * resetMode, which verifyPrivateKey and activateAccount then read. A background image strip pans
 * in step with the pager through setPageStep. A successful activation posts an AccountHolder,
 * which brings this layer back to onEventAccountChanged to close itself.
 */
package com.jb.safebox.account.view;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.R;
import com.jb.safebox.account.db.AccountRecord;
import com.jb.safebox.account.SafeboxAccount;
import com.jb.safebox.AccountHolder;
import com.jb.safebox.AccountStateHolder;
import com.jb.safebox.FlagHolder;
import com.jb.safebox.database.AppManager;
import com.jb.safebox.main.LoadingDialog;
import com.jb.safebox.main.imagemanager.ImageTaskManager;
import com.jb.safebox.util.GoogleAccountUtil;
import com.jb.utils.CommonUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.KeyboardUtils;
import com.jb.utils.ToastUtils;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.NoTouchScrollViewPager;
import com.jb.utils.view.OverlayManager;
import com.jb.utils.view.OverlayOptions;
import com.jb.utils.view.OverlayView;
import com.jb.utils.view.ViewPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountLoginLayer extends RelativeLayout implements View.OnClickListener, OverlayView {

	private View loginPage;
	private View privateKeyPage;
	private NoTouchScrollViewPager pager;
	LoadingDialog loading;
	private AccountRecord account;
	// 是否是忘记了主密码的情况，默认是FALSE;
	private boolean resetMode = false;
	private HorizontalScrollView scrollView;

	/**
	 * One shared instance, so onDetachedFromWindow can cancel it with removeCallbacks; it reads
	 * the remaining seconds from the resend button's tag.
	 */
	private Runnable resendTask = new ResendCountdownRunnable(this);

	public AccountLoginLayer(Activity activity) {
		super(activity);
		setBackgroundColor(getResources().getColor(R.color.color_account_login_bg));
		initViews();
		loading = new LoadingDialog();
	}

	protected void initViews() {
		scrollView = new HorizontalScrollView(getContext());
		ImageView bg = new ImageView(getContext());
		bg.setImageResource(R.drawable.pin_reset_bg);
		scrollView.addView(bg, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.topMargin = CommonUtils.dpToPx(120);
		addView(scrollView, lp);
		scrollView.setHorizontalScrollBarEnabled(false);
		// 消耗掉所有触摸事件
		scrollView.setOnTouchListener(new AccountLoginTouchListener(this));
		
		loginPage = LayoutInflater.from(getContext()).inflate(
				R.layout.account_login, this, false);
		loginPage.findViewById(R.id.login_bt_login).setOnClickListener(this);
		loginPage.findViewById(R.id.resend).setOnClickListener(this);
		TextView summary = (TextView) loginPage.findViewById(R.id.summary);
		String link = "<font color='#ffffff'><a href='"
				+ getResources().getString(R.string.setting_url_user_agreement)
				+ "'><b>"
				+ getResources().getString(R.string.login_terms_service)
				+ "</b></a></font>";
		String link2 = "<font color='#ffffff'><a href='"
				+ getResources().getString(R.string.setting_url_privacy_policy)
				+ "'><b>"
				+ getResources().getString(R.string.login_privacy_policy)
				+ "</b></a></font>";
		summary.setText(Html.fromHtml(getResources().getString(
				R.string.login_continue_notice)
				+ "&#160;"
				+ link
				+ "&#160;"
				+ getResources().getString(R.string.login_and) + "&#160;"
				+ link2));
		// Without LinkMovementMethod the two anchors built above would render but not respond to
		// taps.
		summary.setMovementMethod(LinkMovementMethod.getInstance());
		EditText editText = (EditText) loginPage
				.findViewById(R.id.login_username);
		editText.setOnEditorActionListener(new LoginEditorActionListener(this));
		
		privateKeyPage = LayoutInflater.from(getContext()).inflate(
				R.layout.account_private_key, this, false);
		privateKeyPage.findViewById(R.id.login_bt_private_key)
				.setOnClickListener(this);
		privateKeyPage.findViewById(R.id.ok).setOnClickListener(this);
		privateKeyPage.findViewById(R.id.cancel).setOnClickListener(this);

		// Index 0 is the email page and 1 is the key page; handlesBack and setPageStep depend on
		// this order.
		View[] pages = new View[] { loginPage, privateKeyPage };
		pager = new NoTouchScrollViewPager(getContext());
		pager.setAdapter(new ViewPagerAdapter(pages));
		addView(pager);
		// Prefills the email field with the device's Google account name, leaving it blank if none
		// is found.
		String accountName = GoogleAccountUtil.getGoogleAccountName(getContext());
		if(!TextUtils.isEmpty(accountName)){
			EditText username = (EditText) loginPage
					.findViewById(R.id.login_username);
			username.setText(accountName);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is tied to attachment, so result events that arrive while detached are not
		// delivered to this layer.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
		// Stops a running resend countdown so it doesn't keep reposting itself after detach.
		removeCallbacks(resendTask);
	}

	@Override
	public void showOverlay(OverlayOptions options) {
		startAnimation(ViewAnimations.fadeSlide(true, 0,
				CommonUtils.dpToPx(100), 200));
	}

	@Override
	public boolean hideOverlay(OverlayOptions options) {
		// The protect layer is shown while this layer animates out; LayerHideAnimationListener
		// hides it again and removes this layer when the animation ends.
		OverlayManager.getInstance().showOverlayDefault(R.id.layer_protect);
		Animation animation = ViewAnimations.fadeSlide(false, 0,
				CommonUtils.dpToPx(100), 200);
		startAnimation(animation);
		animation.setAnimationListener(new LayerHideAnimationListener(this));
		return false;
	}


	@Override
	public boolean handlesBack() {
		// Back on the key page returns to the email page; back on the email page closes the login
		// overlay. Either way the key is consumed.
		if (pager.getCurrentItem() == 1) {
			setPageStep(0);
		} else {
			OverlayManager.getInstance().hideOverlayDefault(R.id.layer_login);
		}
		return true;
	}

	@Override
	public boolean handlesHome() {
		return true;
	}

	@Override
	public boolean handlesMenu() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resend:
			sendLoginCode();
			break;
		case R.id.login_bt_login:
			// The login button has two roles: until showVerifyCodeStep reveals the code field it
			// requests a code, and after that it submits the code.
			View code = findViewById(R.id.login_verify_code);
			if (code.getVisibility() == View.VISIBLE) {
				loginWithVerifyCode();
			} else {
				sendLoginCode();
			}
			break;
		case R.id.login_bt_private_key:
		// The key page's main button and its OK button run the same validation.
		case R.id.ok:
			verifyPrivateKey();
			break;
		case R.id.cancel:
			setPageStep(0);
			break;
		}
	}

	private void showVerifyCodeStep() {
		hideKeyboard();
		findViewById(R.id.login_verify_code).setVisibility(View.VISIBLE);
		findViewById(R.id.login_verify_code_resend)
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.login_bt_login))
				.setText(R.string.login_next);
		startResendCountdown();
	}

	/**
	 * Disables resend and starts at 60, stored in the tag. ResendCountdownRunnable ticks every
	 * second: 59 after 1 s, 0 after 60 s, then enabled again with its label after about 61 s.
	 */
	private void startResendCountdown() {
		TextView resendButton = (TextView) findViewById(R.id.resend);
		resendButton.setEnabled(false);
		resendButton.setText(String.valueOf(60));
		resendButton.setTag(Integer.valueOf(60));
		postDelayed(resendTask, 1000);
	}

	private void showResetKeyStep() {
		hideKeyboard();
		// The repeat-key field only appears in reset mode, where the key must be typed twice.
		privateKeyPage.findViewById(R.id.login_private_key_repeat)
				.setVisibility(resetMode ? View.VISIBLE : View.GONE);
		this.setPageStep(1);
		EditText view = (EditText) loginPage
				.findViewById(R.id.login_username);
		TextView textView = (TextView) privateKeyPage
				.findViewById(R.id.username);
		// Copies the email into the key page header so the user sees which account the key is for.
		textView.setText(view.getText());
	}

	private void sendLoginCode() {
		hideKeyboard();
		EditText view = (EditText) loginPage
				.findViewById(R.id.login_username);
		Editable editable = view.getText();
		// An empty field and a malformed address both give the same toast. On success the loading
		// dialog stays up until onEventLoginCodeSend dismisses it.
		if (TextUtils.isEmpty(editable)) {
			ToastUtils.show(R.string.login_email_format_error);
			return;
		}
		if (!CommonUtils.isValidEmail(editable.toString())) {
			ToastUtils.show(R.string.login_email_format_error);
		} else {
			loading.createView(getContext());
			SafeboxAccount.sendVerifyCode(editable.toString());
		}
	}
	private void loginWithVerifyCode() {
		hideKeyboard();
		Editable editableName = ((EditText) loginPage
				.findViewById(R.id.login_username)).getText();
		Editable editableCode = ((EditText) loginPage
				.findViewById(R.id.login_verify_code)).getText();
		// Only a minimum of 6 characters is checked here; the email is not revalidated. The result
		// arrives as an AccountStateHolder in onEventVerifyCode.
		if (editableCode == null || editableCode.length() < 6) {
			ToastUtils.show(R.string.login_verifycation_code_error);
		} else {
			loading.createView(getContext());
			SafeboxAccount.register(editableName.toString(),
					editableCode.toString());
		}
	}

	private void verifyPrivateKey() {
		hideKeyboard();
		EditText pk = (EditText) privateKeyPage
				.findViewById(R.id.login_private_key);
		// The key must be non-empty, at least 6 characters and pass isAlphanumeric before either
		// mode is tried.
		if (TextUtils.isEmpty(pk.getText())) {
			ToastUtils.show(R.string.login_password_length_error);
			return;
		}
		String authToken = pk.getText().toString();
		if (authToken.length() < 6) {
			ToastUtils.show(R.string.login_password_length_error);
		} else if (!CommonUtils.isAlphanumeric(authToken)) {
			ToastUtils.show(R.string.login_primary_key_format_tips);
		} else {
			// In reset mode the repeat field must equal the first entry, and the matching key goes
			// to activateAccount.
			if (resetMode) {
				EditText editText = (EditText) privateKeyPage
						.findViewById(R.id.login_private_key_repeat);
				if (TextUtils.isEmpty(editText.getText())) {
					ToastUtils.show(R.string.login_password_length_error);
					return;
				}
				authToken = editText.getText().toString();
				if (authToken.equals(pk.getText().toString())) {
					activateAccount(authToken);
					ToastUtils.show(R.string.private_key_reset_success_tips);
				} else {
					ToastUtils.show(R.string.login_password_not_match);
				}
			} else {
				// Outside reset mode the SHA-1 of the entered key must equal the hash saved under
				// "primary_key_sha1" before login proceeds.
				String authSha1 = PreferenceHelper.getInstance(
						"default_preference_file").getString("primary_key_sha1");
				boolean b = !TextUtils.isEmpty(authToken)
						&& CommonUtils.sha1(authToken).equals(authSha1)? true:false;
				if (b) {
					startPrivateKeyLogin(authToken);
				} else {
					ToastUtils.show(R.string.login_wrong_password);
				}
			}
		}
	}

	private void startPrivateKeyLogin(String authKey) {
		loading.createView(getContext());
		// The task is queued through ImageTaskManager; when it runs it posts LoginResultRunnable
		// back to this view, which activates the key and dismisses the loading dialog.
		ImageTaskManager.enqueueDecryptAll(new PrivateKeyLoginTask(this, authKey));
	}

	/**
	 * Needs account to have been set by onEventVerifyCode; if account is null or setCustomKey
	 * returns false, the wrong-password toast is shown. On success the posted AccountHolder closes
	 * this layer through onEventAccountChanged.
	 */
	void activateAccount(String authKey) {
		if (SafeboxAccount.setCustomKey(authKey) && account != null) {
			AppManager.getInstance().getAccountManager().setCurrentAccount(account);
			EventBus.getDefault().post(new AccountHolder(account));
		} else {
			ToastUtils.show(R.string.login_wrong_password);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLoginCodeSend(FlagHolder holder) {
		// Ends the loading dialog shown by sendLoginCode; enabled tells whether the code was sent.
		loading.dismiss();
		if (holder.enabled) {
			showVerifyCodeStep();
		} else {
			ToastUtils.show(R.string.login_send_code_fail);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventVerifyCode(AccountStateHolder holder) {
		loading.dismiss();
		// A missing account clears both fields, so a key entered later cannot activate an account
		// left over from an earlier attempt.
		if (holder.account != null) {
			this.account = holder.account;
			resetMode = holder.enabled;
			showResetKeyStep();
		} else {
			this.account = null;
			resetMode = false;
			ToastUtils.show(R.string.login_verifycation_code_error);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventAccountChanged(AccountHolder holder) {
		// after login, the account changed, dismiss the login page.
		OverlayManager.getInstance().hideOverlayDefault(
				R.id.layer_login);
	}

	/**
	 * getFocusedChild returns the direct child holding focus; focus is cleared there before the
	 * keyboard is hidden. Package-private so LoginEditorActionListener can call it.
	 */
	final void hideKeyboard() {
		View view = getFocusedChild();
		if (view != null) {
			view.clearFocus();
		}
		KeyboardUtils.setSoftInputVisible(view, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // A press anywhere on the layer hides the keyboard, and returning true claims every touch
        // for this layer.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	hideKeyboard();
        }
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The status bar offset is applied before super measures, so the measured size already
		// includes it.
		LauncherActivityView.applyStatusBarOffset(AccountLoginLayer.this, -1);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Index 0 scrolls the background to its left edge, and 1 scrolls it to its right end. For
	 * example, a 1500 px image in a 1080 px view scrolls to 1500 − 1080 = 420.
	 */
	private void setPageStep(int index) {
		pager.setCurrentItem(index, true);
		View child = scrollView.getChildAt(0);
		scrollView.smoothScrollTo(
				index == 0 ? 0 : child.getWidth()
						- scrollView.getWidth(), 0);
	}
}
