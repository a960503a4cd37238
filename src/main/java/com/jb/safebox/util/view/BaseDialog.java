/*
 * Base for dialogs on a transparent-styled Dialog. show builds a new Dialog whenever none is
 * showing, installs the back-key listener and sets the subclass's createView result as content. It
 * then calls onViewReady after the dialog is shown. Subclasses supply the view and may override
 * onBackPressed.
 */
package com.jb.safebox.util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jb.safebox.R;

public abstract class BaseDialog {
	Dialog dialog;
	private View componentLayout;

	public void show(Context context) {
		// A second show while the dialog is visible does nothing, so createView is not run twice
		// for one visible dialog.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.TransparentDialog);
			dialog.setOnKeyListener(new BackKeyListener(this));
			componentLayout = createView(context);
			dialog.setContentView(componentLayout);
			dialog.show();
			onViewReady(dialog, componentLayout);
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Creates the content view of the dialog.
	 */
	public abstract View createView(Context context);

	/**
	 * Called after the dialog has been shown with its content view.
	 */
	public abstract void onViewReady(Dialog mDialog, View componentLayout);

	public void onBackPressed(Dialog dialog) {

	}

	/**
	 * Null until the first show has called createView.
	 */
	public View getContentView() {
		return componentLayout;
	}
}
