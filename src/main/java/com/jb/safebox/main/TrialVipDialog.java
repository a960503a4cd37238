package com.jb.safebox.main;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;

import com.jb.safebox.R;
import com.jb.safebox.util.view.BaseDialog;
import com.jb.safebox.util.view.ConfirmListener;

/**
 * Dialog built from trial_vip_dialog with a cancel and an OK text button. Each tap is passed to
 * the ConfirmListener given to setListener: cancel calls onLeftClick and OK calls onRightClick.
 */
public class TrialVipDialog extends BaseDialog implements View.OnClickListener {

	private AppCompatTextView cancelButton;
	private AppCompatTextView okButton;

	/**
	 * Must be set before either button is tapped, because onClick calls it without a null check.
	 */
	private ConfirmListener listener;

	public TrialVipDialog() {
		super();
	}

	@Override
	public View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the layout parameters on the layout file's root are not
		// applied.
		View view = inflater.inflate(R.layout.trial_vip_dialog, null);
		cancelButton = (AppCompatTextView) view.findViewById(R.id.trial_vip_dialog_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (AppCompatTextView) view.findViewById(R.id.trial_vip_dialog_ok);
		okButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewReady(Dialog dialog, View view) {
	}

	@Override
	public void onClick(View v) {
		// The buttons are told apart by identity against the views stored in createView; taps on
		// any other view are ignored.
		if (v == cancelButton) {
			listener.onLeftClick();
		} else if (v == okButton) {
			listener.onRightClick();
		}
	}

	public void setListener(ConfirmListener l) {
		listener = l;
	}

}
