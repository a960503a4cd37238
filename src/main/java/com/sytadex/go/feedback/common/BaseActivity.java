package com.sytadex.go.feedback.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the feedback module's screens: makes sure the module is set up (a screen may open in a
 * fresh process, before the application has set it up), finds views by tag and builds button
 * backgrounds from the module's images.
 */
public class BaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (FeedbackConfig.assetManager == null) {
			FeedbackConfig.init(getApplicationContext());
		}
	}
	
	/**
	 * The view of the content with that tag, or null.
	 */
	protected View findViewByTag(String tag)
	{
		return getWindow().getDecorView().findViewWithTag(tag);
	}
	
	/**
	 * A background that shows the first image while pressed, the second while focused and the
	 * third otherwise.
	 */
	protected StateListDrawable createStateListDrawable(String pressedImage, String focusedImage,
			String normalImage)
	{
		StateListDrawable drawable = new StateListDrawable();
		addState(drawable, new int[] { android.R.attr.state_pressed }, pressedImage);
		addState(drawable, new int[] { android.R.attr.state_focused }, focusedImage);
		addState(drawable, new int[0], normalImage);
		return drawable;
	}
	
	private static void addState(StateListDrawable drawable, int[] state, String image)
	{
		Drawable d = ResourceHelper.getDrawable(image);
		if (d != null) {
			drawable.addState(state, d);
		}
	}
}
