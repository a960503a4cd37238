package com.jb.safebox.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.jb.safebox.R;
import com.jb.safebox.util.view.BaseDialog;
import com.jb.utils.view.ViewAnimations;

/**
 * Loading dialog whose whole content is one image that spins without end at an even speed.
 */
public class LoadingDialog extends BaseDialog {

	public LoadingDialog() {
		super();
	}

	@Override
	public View createView(Context context) {
		ImageView loadingImage = new ImageView(context);
		loadingImage.setImageResource(R.drawable.loading);
		return loadingImage;
	}

	@Override
	public void onViewReady(Dialog dialog, View view) {
		// Neither the back key nor a touch outside can close it, so the code that shows it must
		// dismiss it.
		dialog.setCancelable(false);
		// The last argument is 10 * 60 * 1000 = 600000. The linear interpolator keeps the turning
		// speed even, and the infinite repeat count restarts each finished cycle.
		Animation rotateAnim = ViewAnimations.rotate(0, 78000, 10 * 60 * 1000);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setRepeatCount(Animation.INFINITE);
		view.startAnimation(rotateAnim);
	}
}
