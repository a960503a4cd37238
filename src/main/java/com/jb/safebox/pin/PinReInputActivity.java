/*
 * Hosts the screen for setting or resetting a pin. It reads the flow mode and keys from the
 * launching intent and passes them to the PinReinputView. It then reacts to the view's completed
 * or cancelled callbacks. With BUNDLE_FORGET_PIN set it returns a result to its caller; otherwise
 * it opens LauncherActivity or sends the task to the background.
 */
package com.jb.safebox.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;

public class PinReInputActivity extends LauncherBaseActivity implements View.OnClickListener, PinReinputView.PinReinputCallback {
	/**
	 * True when launched with BUNDLE_FORGET_PIN; this flag decides both the back and the
	 * completion behaviour.
	 */
	private boolean forgetPin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPinRequired(false);
		super.onCreate(savedInstanceState);
		forgetPin = getIntent().getBooleanExtra("BUNDLE_FORGET_PIN", false);
		setContentView(R.layout.pin_reinput_view);
		initPinView();
	}

	protected void initPinView() {
		PinReinputView view = (PinReinputView) findViewById(R.id.container);
		String primaryKey = getIntent().getStringExtra("BUNDLE_PRIMARY_KEY");
		String oldPin = getIntent().getStringExtra("BUNDLE_OLD_PIN");
		// primaryKey and oldPin may be null; the view picks its save path from which one is
		// non-empty.
		view.setup(this, primaryKey, oldPin);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onBackPressed() {
		if(!forgetPin){
			// Without the forget flag, back hides the whole task instead of closing this screen.
			moveTaskToBack(true);
		}else{
		super.onBackPressed();
	}
	}

	@Override
	public void onPinCompleted() {
		EventBus.getDefault().post(
				new EventMessages.DismissEvent());
		if (!forgetPin) {
			Intent intent = new Intent(this, LauncherActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("BUNDLE_PIN_FIRST_SET", true);
			// The caller gets result code 100 with BUNDLE_PIN_FIRST_SET set to true.
			setResult(100, intent);
			finish();
		}
	}

	@Override
	public void onPinCancelled() {
		if(!forgetPin){
			// Reuses the back logic, so cancel also moves the task to the background.
			onBackPressed();
		}else{
			finish();
		}
	}

}
