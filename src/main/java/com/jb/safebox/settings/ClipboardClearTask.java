/*
 * Runnable, posted by AutoLockScheduler after the clip timeout, that overwrites the system
 * clipboard text with two spaces.
 */
package com.jb.safebox.settings;

import android.content.ClipboardManager;
import android.content.Context;

import com.jb.safebox.LauncherApplication;

final class ClipboardClearTask implements Runnable {
	
	@Override
	public void run() {
		ClipboardManager cm = (ClipboardManager) LauncherApplication.getInstance()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText("  ");  // clear system clipboard
	}

	
}
