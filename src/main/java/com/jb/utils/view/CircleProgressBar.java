/*
 * Draws a filled pie wedge that starts at twelve o'clock and grows clockwise as progress animates
 * toward a target. setProgress maps a fraction from 0 to 1 onto degrees and runs a ValueAnimator.
 * Its update listener writes the package-visible progress field and redraws, and its end listener
 * fades the view out once a full circle is reached.
 */
package com.jb.utils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jb.safebox.R;

public class CircleProgressBar extends View {
	private Paint paint;
	private int color;
	private ValueAnimator animator;
	int progress;
	private int size;
	private RectF bounds;

	public CircleProgressBar(Context context) {
		super(context);
		initAttributes(null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CircleProgressBar);
		color = a.getColor(R.styleable.CircleProgressBar_circle_color,
				0xb374d0b7);
		a.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	public void setProgress(float value) {
		if (isOutOfRange(value)) {
			return;
		}

		if (getVisibility() == View.INVISIBLE) {
			setVisibility(View.VISIBLE);
		}

		if (animator != null) {
			animator.cancel();
		}

		// A fraction of 0.25 gives end 90; from progress 0 the run lasts 90 * 10 = 900 ms, so the
		// speed is a fixed 10 ms per degree.
		final int end = (int) (value * 360);

		int duration = Math.abs(end - progress) * 10;

		animator = ValueAnimator.ofInt(progress, end);
		animator.addUpdateListener(new ProgressUpdateListener(this));
		animator.addListener(new ProgressAnimatorListener(this));
		animator.setDuration(duration);
		animator.setTarget(this);
		animator.start();
	}

	private boolean isOutOfRange(float value) {
		return value < 0 || value > 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		initBounds();
		canvas.drawArc(bounds, -90, progress, true, paint);
	}

	private void initBounds() {
		// Square bounds are taken from the width on the first draw that sees a non-zero width;
		// later size changes are not picked up.
		if (size == 0) {
			size = getWidth();
			bounds = new RectF(0, 0, size, size);
		}
	}
}
