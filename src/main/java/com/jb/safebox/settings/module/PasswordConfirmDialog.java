/*
 * Builds a confirmation dialog that asks for the account password before running an action
 * supplied by the caller. createView fills in the title, message and button labels and registers
 * the dialog as its own ConfirmListener. onViewReady then appends an account label and a password
 * field to the base content. onRightClick checks the typed text with
 * AccountManager2.verifyCustomKey and, only on success, closes the dialog and runs the stored
 * Runnable; the left button just closes it.
 */
package com.jb.safebox.settings.module;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.CommonUtils;
import com.jb.utils.ToastUtils;

public class PasswordConfirmDialog extends ConfirmDialog implements View.OnClickListener,
        ConfirmListener {

    /**
     * Created in onViewReady, so onRightClick relies on the view having been built first.
     */
    private EditText passwordInput;
    /**
     * Run once for each successful right click, after the dialog has been dismissed.
     */
    private Runnable onSuccess;

    public PasswordConfirmDialog(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    @Override
    public View createView(Context context) {
        String message = context.getResources().getString(R.string.setting_set_pin_cloase_dialog_content);
        String title = context.getResources().getString(R.string.setting_set_pin_cloase_dialog_title);
        String left = context.getResources().getString(R.string.cancel_str);
        String right = context.getResources().getString(R.string.ok_str);
        // The parameters are set before super.createView builds the view, so they are in place
        // when it does. Passing this routes both button clicks to onLeftClick and onRightClick
        // below.
        setConfirmParams(title, message, left, right, this);

        return super.createView(context);
    }

    @Override
    public void onViewReady(Dialog dialog, View rootView) {
        super.onViewReady(dialog, rootView);

        {
            AppCompatTextView accountView = new AppCompatTextView(rootView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = CommonUtils.dpToPxInt(24);
            params.topMargin = CommonUtils.dpToPxInt(24);
            accountView.setSingleLine();
            accountView.setTextSize(14f);
            accountView.setTextColor(Color.BLACK);
            accountView.setLayoutParams(params);
            // With no current account the label stays empty instead of reading from a null
            // account.
            if (AccountManager2.currentAccount() != null) {
                accountView.setText(AccountManager2.currentAccount().keyChain);
            }
            addContentView(accountView);
        }

        {
            // Kept in a field so onRightClick can read what the user typed.
            passwordInput = new AppCompatEditText(rootView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = CommonUtils.dpToPxInt(24);
            params.topMargin = CommonUtils.dpToPxInt(12);
            passwordInput.setLayoutParams(params);
            passwordInput.setPadding(0, 0, 0, CommonUtils.dpToPxInt(14));
            passwordInput.setHintTextColor(0xff8b8b8b);
            passwordInput.setTextColor(Color.BLACK);
            passwordInput.setTextSize(14f);
            // Combining the password variation with the text class makes the field mask its
            // characters.
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            passwordInput.setHint(R.string.account_custom_key_sync_dialog_hint);
            addContentView(passwordInput);
        }
    }

    @Override
    public void onLeftClick() {
        dismiss();
    }

    @Override
    public void onRightClick() {
        // An empty field is reported as a length error without calling the verifier. A wrong
        // non-empty password leaves the dialog open with a toast, so the user can retry.
        if (TextUtils.isEmpty(passwordInput.getText())) {
            ToastUtils.show(R.string.login_password_length_error);
        } else if (AccountManager2.verifyCustomKey(passwordInput.getText().toString())) {
            // Dismissal comes before onSuccess, so the action runs with the dialog already closed.
            dismiss();
            onSuccess.run();
        } else {
            ToastUtils.show(R.string.login_wrong_password);
        }
    }
}
