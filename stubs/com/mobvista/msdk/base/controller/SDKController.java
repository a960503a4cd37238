// Stands in for the Mobvista ad SDK's controller (com.mobvista.msdk.base.controller.SDKController):
// the package whose resources the SDK looks up, set when the SDK is initialized.
package com.mobvista.msdk.base.controller;

import android.content.Context;

public class SDKController {

	private static SDKController instance;

	private String packageName;

	public static synchronized SDKController getInstance() {
		if (instance == null) {
			instance = new SDKController();
		}
		return instance;
	}

	public void init(Context context) {
		packageName = context.getPackageName();
	}

	/**
	 * The app's package, or null before init.
	 */
	public String getPackageName() {
		return packageName;
	}
}
