/*
 * A full-screen guide layer that walks the user through three steps using one title, one Next
 * button and a highlighted band near the bottom. Taps advance the step from 1 to 2 to 3 and then
 * finish. Steps 2 and 3 first slide the button out, and SecondStepListener or ThirdStepListener
 * restyles the layer when that animation ends. The package-visible views and the animating flag
 * are shared with those listeners. Finishing, by the last tap or the back key, marks the guide
 * done, hides this layer and the info layer, and posts reload and start events.
 */
package com.jb.safebox.main.password.teaching;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 密码云功能教学界面
 */
public class URLAccountTeachingLayer extends RelativeLayout implements View.OnClickListener, Layer {
	private HighlightMask highlightMask;
	private int step;
	AppCompatTextView titleView, textView;
	AppCompatImageView imageView;
	View nextButton;
	/**
	 * Set by showSecondStep and showThirdStep and cleared by the step listeners. While it is true,
	 * every show*Step call returns immediately.
	 */
	boolean animating = false;
	/**
	 * Distance from the layer's bottom to the highlight's top. It and highlightHeight are only set
	 * through setHighlightOffsets.
	 */
	private int bottomMargin;
	private int highlightHeight;

	public URLAccountTeachingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		highlightMask = new HighlightMask(getResources().getDrawable(R.drawable.guide_hightlight));
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (AppCompatTextView) findViewById(R.id.title);
		nextButton = findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		textView = (AppCompatTextView) findViewById(R.id.text);
		imageView = (AppCompatImageView) findViewById(R.id.image);

		// Runs here because showFirstStep needs the child views found just above. The animating
		// flag is still false at this point, so the first step always proceeds.
		showFirstStep();
	}

	/**
	 * The mask is drawn before the children, so the title and button appear above the darkening.
	 */
	@Override protected void dispatchDraw(Canvas canvas) {
		drawHighlight(canvas);
		super.dispatchDraw(canvas);
	}

	private void drawHighlight(Canvas canvas) {
		int offset = CommonUtils.dpToPxInt(10);
		int left = offset;
		int right = getWidth() - offset;
		// Example: a 1920px-tall layer at 3px per dp in step one (435dp and 140dp) gives a band
		// from y=1920-1305=615 to 615+420=1035. The band is inset 30px from each side.
		int top = getHeight() - bottomMargin;
		int bottom = top + highlightHeight;
		highlightMask.setDrawableBounds(left, top, right, bottom);
		highlightMask.drawMask(canvas);
	}

	/**
	 * Unlike the later steps, this sets no animating lock and restyles at once. The button's
	 * slide-in waits 300 before it starts.
	 */
	public void showFirstStep() {
		if (animating) {
			return;
		}
		step = 1;
		setNextBottom(true);
		titleView.setText(R.string.url_account_guide_tips_step1);
		textView.setText(R.string.url_account_guide_next);
		imageView.setImageResource(R.drawable.url_account_teaching_next);
		nextButton.setBackgroundResource(R.drawable.url_account_teaching_next_bg);
		setHighlightOffsets(CommonUtils.dpToPxInt(435), CommonUtils.dpToPxInt(140));
		TranslateAnimation translateAnimation = ViewAnimations.translateAnimation(-1f, 0, 300);
		translateAnimation.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		translateAnimation.setStartOffset(300);
		nextButton.startAnimation(translateAnimation);
	}

	/**
	 * Only starts the slide-out here. The step is set now so the next tap reaches case 2 of
	 * onClick. The restyle waits for SecondStepListener.
	 */
	public void showSecondStep() {
		if (animating) {
			return;
		}
		animating = true;
		step = 2;
		TranslateAnimation translateAnimation = ViewAnimations.translateAnimation(0, -1f, 300);
		translateAnimation.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		translateAnimation.setAnimationListener(new SecondStepListener(this));
		nextButton.startAnimation(translateAnimation);
	}

	public void showThirdStep() {
		if (animating) {
			return;
		}
		animating = true;
		step = 3;
		TranslateAnimation translateAnimation = ViewAnimations.translateAnimation(0, -1f, 300);
		translateAnimation.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		translateAnimation.setAnimationListener(new ThirdStepListener(this));
		nextButton.startAnimation(translateAnimation);
	}

	public void setNextBottom(boolean left) {
		LayoutParams lp = (LayoutParams) nextButton.getLayoutParams();
		// Both horizontal rules are cleared first. A rule left over from the previous step would
		// otherwise pin the button to both edges.
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		lp.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		nextButton.setLayoutParams(lp);
	}

	/**
	 * Moves the title by setting its bottom margin. The same value and the band height are stored
	 * for the next drawHighlight.
	 */
	public void setHighlightOffsets(int bottomMargin, int highlightHeight) {
		LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
		layoutParams.bottomMargin = bottomMargin;
		titleView.setLayoutParams(layoutParams);
		this.bottomMargin = bottomMargin;
		this.highlightHeight= highlightHeight;
	}

	/**
	 * Keeps the mask's fill area equal to the layer. Before the first size change the mask's width
	 * and height are 0.
	 */
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.highlightMask.setViewSize(w, h);
	}

	@Override public void show(LayerAnimationCallback callback) {
		AlphaAnimation alphaAnimation = ViewAnimations.alpha(0, 1, 300);
		alphaAnimation.setStartOffset(200);
		startAnimation(alphaAnimation);
	}

	/**
	 * Starts the fade-out and attaches HideLayerListener, which dismisses this view through
	 * ViewLayerManager when the fade ends.
	 */
	@Override public boolean hide(final LayerAnimationCallback callback) {
		AlphaAnimation alphaAnimation = ViewAnimations.alpha(1, 0, 300);
		startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new HideLayerListener(this));
		return false;
	}

	/**
	 * Back ends the whole guide, as the final tap does. Returning true consumes the key, as the
	 * Home and Menu handlers below also do.
	 */
	@Override public boolean onBackPressed() {
		finishGuide();
		return true;
	}

	@Override public boolean onHomePressed() {
		return true;
	}

	@Override public boolean onMenuPressed() {
		return true;
	}

	/**
	 * The step changes as soon as an animation starts. A quick second tap therefore reaches the
	 * next case, and the animating check drops it. The click event is still logged in that case.
	 */
	@Override public void onClick(View v) {
		switch (step) {
			case 1:
				showSecondStep();
				StatisticsManager.getInstance().trackEvent("password_guide_cli", new String[0]);
				break;
			case 2:
				showThirdStep();
				StatisticsManager.getInstance().trackEvent("password_guide_cli", new String[0]);
				break;
			case 3:
				finishGuide();
				StatisticsManager.getInstance().trackEvent("password_guide_finish", new String[0]);
				break;
			default:
				break;
		}
	}

	/**
	 * Stores the finished flag, hides this teaching layer and the account info layer by id, then
	 * posts a ReloadEvent followed by a StartEvent.
	 */
	private void finishGuide() {
		UrlAccountTeaching.markTeachFinished();
		ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_teaching);
		ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_info);
		EventBus.getDefault().post(new EventMessages.ReloadEvent());
		EventBus.getDefault().post(new EventMessages.StartEvent());
	}

	/**
	 * Always reports the touch as handled, so touches anywhere on the layer do not pass through to
	 * views beneath it.
	 */
	@Override public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		return true;
	}
}
