/*
 * Counts the resend button down once per second, keeping the remaining seconds in its tag.
 * Starting from 60 it shows 59 down to 0, and at the next tick it restores the resend label and
 * enables the button.
 */
package com.jb.safebox.account.view;

import android.widget.TextView;

import com.jb.safebox.R;

class ResendCountdownRunnable implements Runnable {

	final AccountLoginLayer layer;

	ResendCountdownRunnable(final AccountLoginLayer layerArg) {
		layer = layerArg;
	}

	@Override
	public void run() {

		TextView resendButton = (TextView) layer.findViewById(R.id.resend);
		// The tag must already hold an Integer, as startResendCountdown sets; unboxing a null tag
		// would throw.
		int tag = ((Integer) resendButton.getTag()).intValue() - 1;
		if (tag < 0) {
			resendButton.setText(R.string.login_resend);
			resendButton.setEnabled(true);
		} else {
			resendButton.setTag(Integer.valueOf(tag));
			resendButton.setText(String.valueOf(tag));
			layer.postDelayed(this, 1000);
		}

	}

}
