package com.jb.utils;

import android.widget.Toast;

/**
 * Short toasts on the application context; call on the main thread.
 */
public class ToastUtils {

	public static void show(String text) {
		Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	public static void show(int resId) {
		Toast.makeText(BaseApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}
}
