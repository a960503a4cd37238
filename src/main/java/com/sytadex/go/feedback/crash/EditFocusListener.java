package com.sytadex.go.feedback.crash;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sytadex.go.feedback.common.ResourceHelper;

/**
 * Lights up the frame behind the contact field while the field has the focus.
 */
final class EditFocusListener implements View.OnFocusChangeListener
{
	private final Context context;
	private final ImageView frame;
	
	EditFocusListener(Context context, ImageView frame)
	{
		this.context = context;
		this.frame = frame;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		frame.setBackgroundDrawable(ResourceHelper.getDrawable(hasFocus ? "input_focus.9.png" : "input.9.png"));
	}
}
