/*
 * Hosts the login flow as a full-screen modal layer: it starts with the email step and, as
 * EventBus results arrive, adds the next step on top and slides it in while the old one slides
 * out. LoginStateEvent opens a password screen for registered or new users, or triggers a code
 * resend for OLD_USER; LoginEvent with an account opens the existing-user password screen.
 * SwitchEvent shows or dismisses one LoadingDialog shared by every step. The layer is subscribed
 * while attached, and on detach it dismisses the dialog and clears the customer key when a PIN
 * exists.
 */
package com.jb.safebox.account.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.LoadingDialog;
import com.jb.utils.CommonUtils;
import com.jb.utils.ToastUtils;
import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginLayer extends FrameLayout implements Layer {
	private String entry;

	private String email;

	/**
	 * Package-private because LoginLayerAnimationListener hides it when the slide to the register
	 * step ends.
	 */
	EmailEnterLayout emailLayer;

	private NewUserLoginLayout newUserLoginLayer;

	/**
	 * Package-private so LoginLayerAnimationListener can call showRepeatTip on it.
	 */
	NewUserRegisterLayout registerLayer;

	private OldUserLoginLayout oldUserLoginLayer;

	private LoadingDialog loadingDialog;

	public LoginLayer(Activity context, String entry) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xFF5D77FA);
		this.entry = entry;
		// The email step is built in the constructor, so it exists before setEmail or any event
		// can reach this layer.
		setupLayers();
		loadingDialog = new LoadingDialog();
	}

	private void setupLayers() {
		addEmailLayer();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dismissed before the rest of teardown so a dialog opened for this layer is not left on
		// screen.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
		// Leaving login with a PIN set drops the customer key, which onEventAccountAccessToken may
		// have set.
		if (AppDataManager.getInstance().getAccountManager().hasPin()) {
			AppDataManager.getInstance().getAccountManager().setCustomerKey(null);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLoginUserState(EventMessages.LoginStateEvent event) {
		// OLD_USER stays on the email step and keeps the loading dialog up while a code is sent;
		// every other state dismisses it first.
		if (event.state == LoginUserState.OLD_USER) {
			emailLayer.resendCode();
		} else {
			loadingDialog.dismiss();
			if (event.state == LoginUserState.REGISTERED_USER) {
				addNewUserLoginLayer();
			} else if (event.state == LoginUserState.NEW_USER) {
				addRegisterLayer();
			} else {
				// FAIL ends here, and so does any integer LoginUserState.getState does not map.
				ToastUtils.show(R.string.login_send_code_fail);
			}
		}
	}

	private void addEmailLayer() {
		// Inflated with no parent, so the XML root's layout params are dropped and replaced by the
		// MATCH_PARENT ones below.
		emailLayer = (EmailEnterLayout) LayoutInflater.from(getContext()).inflate(R.layout.login_email_enter,
				null);
		emailLayer.setEntry(entry);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(emailLayer, layoutParams);
		// Applies a stored email; during construction it is still null and the email step ignores
		// empty values.
		setEmail(email);
	}

	private void addNewUserLoginLayer() {
		newUserLoginLayer = (NewUserLoginLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.login_new_user_login, null);
		newUserLoginLayer.setEntry(entry);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(newUserLoginLayer, layoutParams);
		// The default listener hides the email step when its slide ends; the register screen
		// passes its own listener, which also shows the repeat tip.
		slideLayers(emailLayer, newUserLoginLayer);
	}

	private void addRegisterLayer() {
		registerLayer = (NewUserRegisterLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.login_new_user_register, null);
		registerLayer.setEntry(entry);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(registerLayer, layoutParams);
		slideLayers(emailLayer, registerLayer, new LoginLayerAnimationListener(this));
	}

	private void addOldUserLayer(AccountEntity account, String secretPath) {
		oldUserLoginLayer = (OldUserLoginLayout) LayoutInflater.from(getContext()).inflate(R.layout.login_old_user, null);
		oldUserLoginLayer.setEntry(entry);
		oldUserLoginLayer.setLoginInfo(account, secretPath);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(oldUserLoginLayer, layoutParams);
		slideLayers(emailLayer, oldUserLoginLayer);
	}

	private void slideLayers(View out, View in) {
		slideLayers(out, in, null);
	}

	/**
	 * Both 300 ms translations start together, the outgoing one with argument -1 and the incoming
	 * one with 1; only the outgoing one carries the end listener, so cleanup runs once.
	 */
	private void slideLayers(View out, View in, AnimationEndListener endListener) {
		if (endListener == null) {
			endListener = new HideLoginViewListener(this, out);
		}
		TranslateAnimation outAnim = ViewAnimations.createTranslateAnimation(false, -1, 300);
		TranslateAnimation inAnim = ViewAnimations.createTranslateAnimation(true, 1, 300);
		outAnim.setAnimationListener(endListener);
		out.startAnimation(outAnim);
		in.startAnimation(inAnim);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLoadingDialogState(EventMessages.SwitchEvent event) {
		if (loadingDialog != null) {
			if (event.loading) {
				loadingDialog.show(getContext());
			} else {
				loadingDialog.dismiss();
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventVerifyCode(EventMessages.LoginEvent event) {
		// 切换到非loading状态,所有路径都需要。
		loadingDialog.dismiss();
		
		// A failed fetch shows the send error; a result with no account shows the
		// verification-code error and stays on the email step.
		if (event.fetchFailed) {
			ToastUtils.show(R.string.login_send_code_fail);
			return;
		} 
		if (event.account != null) {
			addOldUserLayer(event.account, event.secretPath);
		} else {
			ToastUtils.show(R.string.login_verifycation_code_error);
		}
	}

	@Override
	public void show(LayerAnimationCallback callback) {
		// Fades and slides in from 100 dp over 200 ms.
		Animation animation = ViewAnimations.fadeSlide(true, 0, CommonUtils.dpToPxInt(100), 200);
		startAnimation(animation);
	}

	@Override
	public boolean hide(LayerAnimationCallback callback) {
		ViewLayerManager layerManager = ViewLayerManager.obtainLayerManager(this);
		// A layer a screen added by itself has no manager; the caller removes it at once.
		if (layerManager == null) {
			return true;
		}
		// 显示保护层，保护虚层获得焦点和点击事件
		layerManager.showLayer(R.id.layer_protect);
		Animation hideAnim = ViewAnimations.fadeSlide(false, 0, CommonUtils.dpToPxInt(100), 200);
		startAnimation(hideAnim);
		// Returning false means the caller does not remove the layer now; RemoveLayerAnimListener
		// handles it after the 200 ms fade.
		hideAnim.setAnimationListener(new RemoveLayerAnimListener(this, layerManager));
		return false;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventAccountChanged(EventMessages.AccountSelectedEvent event) {
		// A screen that added the layer by itself (no manager) removes it on this event itself.
		ViewLayerManager layerManager = ViewLayerManager.obtainLayerManager(this);
		if (layerManager != null) {
			layerManager.hideLayer(R.id.layer_login);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventAccountAccessToken(EventMessages.AccountEvent accountEvent) {
		AccountEntity account = accountEvent.account;
		// The new account sets the customer key only when no account is current yet; its info is
		// uploaded either way.
		if (AccountManager2.currentAccount() == null) {
			AppDataManager.getInstance().getAccountManager().setCustomerKey(account);
		}
		String lastAccessToken = account.accessToken;
		AccountManager2.uploadAccountInfo(account);
	}

	/**
	 * Modal and opaque, and onTouchEvent consumes every touch, so nothing beneath reacts while
	 * login shows.
	 */
	public boolean isModal() {
		return true;
	}

	public boolean isOpaque() {
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Back hides the login layer and consumes the press. A layer a screen added by itself
		// (no manager) leaves Back to that screen.
		ViewLayerManager layerManager = ViewLayerManager.obtainLayerManager(this);
		if (layerManager == null) {
			return false;
		}
		layerManager.hideLayer(R.id.layer_login);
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
		return true;
	}

	/**
	 * Stores the email for addEmailLayer and forwards it now when the email step exists; that step
	 * ignores empty values and otherwise locks the field.
	 */
	public void setEmail(String email) {
		this.email = email;
		if (emailLayer != null) {
			emailLayer.setEmail(email);
		}
	}
}
