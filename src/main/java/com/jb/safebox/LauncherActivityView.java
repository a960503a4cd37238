/*
 * A FrameLayout with no behaviour of its own, plus a static helper that fits a title bar to the
 * status bar on each API level.
 */
package com.jb.safebox;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jb.utils.NetworkUtils;

public class LauncherActivityView extends FrameLayout {

	public LauncherActivityView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public final static int[] tempLocation = new int[2];

	public static void applyStatusBarOffset(final View titleBar, final int titleBarHeight) {

		// The title bar's layout params must be MarginLayoutParams, or this cast throws.
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
		// From KitKat on, the bar grows by the status bar height and is padded down by it; height
		// 48 with offset 24 gives 72 and top padding 24.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final int offset = NetworkUtils.getStatusBarHeight(titleBar.getContext());
			// A height of zero or less leaves the layout height untouched, so only the padding
			// changes.
			if (titleBarHeight > 0) {
				params.height = titleBarHeight + offset;
			}
			if (offset != titleBar.getPaddingTop()) {
				titleBar.setPadding(titleBar.getPaddingLeft(), offset, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
			}
		} else {
			// Below KitKat no offset applies, so any top padding is reset to zero.
			if (titleBarHeight > 0) {
				params.height = titleBarHeight;
			}
			if (titleBar.getPaddingTop() != 0) {
				titleBar.setPadding(titleBar.getPaddingLeft(), 0, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
			}
		}
	}
}
