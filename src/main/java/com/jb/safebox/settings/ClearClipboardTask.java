/*
 * Runnable that replaces whatever is on the clipboard with two spaces, using the application's
 * ClipboardManager so it needs no activity context.
 */
package com.jb.safebox.settings;

import android.content.ClipboardManager;
import android.content.Context;

import com.jb.safebox.LauncherApplication;

/**
 * <br>类描述:清粘贴版Task
 */
final class ClearClipboardTask implements Runnable {
    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) LauncherApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // This setText is the deprecated call the warning suppression covers.
        clipboard.setText("  ");
    }
}
