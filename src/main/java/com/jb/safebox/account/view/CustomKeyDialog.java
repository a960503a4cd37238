/*
 * Shows a modal dialog that asks for the custom key password of the signed-in account and restores
 * the account key with it. show() creates the single static instance and posts it on the EventBus
 * as a ViewEvent for a subscriber to display. createView sets the title, tips and OK label, and
 * onViewReady adds an account-name line and a masked password field. On the right-button click
 * with text entered, the dialog closes, posts a LoadingDialog and calls
 * AccountManager2.restoreWithPin, whose PasswordOutCallback clears the static instance and shows a
 * new dialog on failure.
 */
package com.jb.safebox.account.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.StoragePaths;
import com.jb.safebox.main.LoadingDialog;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.CommonUtils;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class CustomKeyDialog extends ConfirmDialog implements DialogInterface.OnKeyListener,
		View.OnClickListener, ConfirmListener {
	private EditText input;

	/**
	 * Private, so instances come only from show(), which keeps at most one in the static field.
	 */
	private CustomKeyDialog() {
	}

	@Override
	public View createView(Context context) {
		String content = context.getResources()
				.getString(R.string.account_custom_key_sync_dialog_tips);
		// This object is passed as the ConfirmListener, so button clicks arrive in onLeftClick and
		// onRightClick below.
		setConfirmParams(context.getResources().getString(R.string.account_custom_key_sync_dialog_title),
				content, null,
				context.getResources().getString(R.string.account_custom_key_sync_dialog_ok), this);
		return super.createView(context);
	}

	@Override
	public void onViewReady(Dialog dialog, View view) {
		super.onViewReady(dialog, view);
		// The dialog cannot be cancelled, so the user must enter a key; the back key is handled in
		// onKey instead.
		dialog.setCancelable(false);
		AppCompatTextView textView = new AppCompatTextView(view.getContext());
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = textParams.rightMargin = CommonUtils.dpToPxInt(24);
		textParams.topMargin = CommonUtils.dpToPxInt(24);
		textView.setSingleLine();
		textView.setTextSize(14);
		textView.setTextColor(0xff000000);
		textView.setLayoutParams(textParams);
		// With no signed-in account the name line stays empty.
		if (AccountManager2.currentAccount() != null) {
			textView.setText(AccountManager2.currentAccount().name);
		}
		addContentView(textView);
		input = new AppCompatEditText(view.getContext());
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		editParams.leftMargin = editParams.rightMargin = CommonUtils.dpToPxInt(24);
		editParams.topMargin = CommonUtils.dpToPxInt(12);
		input.setLayoutParams(editParams);
		input.setPadding(0, 0, 0, CommonUtils.dpToPxInt(14));
		input.setHintTextColor(0xff8b8b8b);
		input.setTextColor(0xff000000);
		input.setTextSize(14);
		// The password variation makes the typed characters show masked.
		input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		input.setHint(R.string.account_custom_key_sync_dialog_hint);
		addContentView(input);
		dialog.setOnKeyListener(this);
	}

	/**
	 * The left button does nothing here.
	 */
	@Override
	public void onLeftClick() {
	}

	@Override
	public void onRightClick() {
		// Empty input only shows the length error toast and leaves the dialog open.
		if (TextUtils.isEmpty(input.getText())) {
			ToastUtils.show(R.string.login_password_length_error);
		} else {
			StatisticsManager.getInstance().trackEvent("password_out_cli", new String[0]);
			// The static instance stays set after this dismiss until PasswordOutCallback clears
			// it, so show() calls made meanwhile do nothing.
			dismiss();
			LoadingDialog dialog = new LoadingDialog();
			EventBus.getDefault().post(new EventMessages.ViewEvent(dialog));
			String password = input.getText().toString();
			// The same password is given to the callback, which saves it as the custom key only if
			// the restore passes.
			AccountManager2.restoreWithPin(password, StoragePaths.SECRET_KEY_FILE,
					new PasswordOutCallback(CustomKeyDialog.this, dialog, password));
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is acted on only on release, and returning true consumes it so the dialog stays
		// open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			EventBus.getDefault().post(new EventMessages.ResumeEvent());
			return true;
		}
		return false;
	}

	/**
	 * Non-null from show() until dismissInstance() or PasswordOutCallback.onResult clears it.
	 */
	public static CustomKeyDialog instance = null;

	/**
	 * Does nothing while an instance exists, so repeated calls never stack dialogs.
	 */
	public static void show() {
		if (instance == null) {
			instance = new CustomKeyDialog();
			EventBus.getDefault().post(new EventMessages.ViewEvent(instance));
		}
	}

	/**
	 * Does nothing when no instance exists.
	 */
	public static void dismissInstance() {
		if (instance != null) {
			instance.dismiss();
			instance = null;
		}
	}
}
