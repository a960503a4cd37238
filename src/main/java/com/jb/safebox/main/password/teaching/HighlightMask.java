/*
 * Darkens a whole view except one rectangle, the drawable's bounds, and then draws the drawable
 * inside that gap. The owner must pass the view size through setViewSize and place the bounds
 * through setDrawableBounds before drawMask. Until then the bounds are the drawable's intrinsic
 * size at the origin.
 */
package com.jb.safebox.main.password.teaching;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 密码云教学界面遮罩层
 */
public class HighlightMask {
	private Drawable drawable;
	private Paint maskPaint;
	private int viewWidth;
	private int viewHeight;

	public HighlightMask(Drawable drawable) {
		this.drawable = drawable;
		this.drawable.setBounds(
				0,
				0,
				this.drawable.getIntrinsicWidth(),
				this.drawable.getIntrinsicHeight());

		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		// An ARGB color: black with alpha 0xcc, so content behind the mask stays dimly visible.
		maskPaint.setColor(0xcc000000);
	}

	public void setViewSize(int w, int h) {
		this.viewWidth = w;
		this.viewHeight = h;
	}

	public void setDrawableBounds(int left, int top, int right, int bottom) {
		if (drawable != null) {
			drawable.setBounds(left, top, right, bottom);
		}
	}

	public void drawMask(Canvas canvas) {
		// Fill the four areas around the highlight bounds, then draw the highlight itself
		Rect bounds = drawable.getBounds();
		// The four rectangles are a full-width band above the bounds, strips left and right of
		// them, and a full-width band below. With view width 0, which is the value before
		// setViewSize, the top and bottom bands have no area.
		canvas.drawRect(0, 0, viewWidth, bounds.top, maskPaint);
		canvas.drawRect(0, bounds.top, bounds.left, bounds.bottom, maskPaint);
		canvas.drawRect(bounds.right, bounds.top, viewWidth, bounds.bottom, maskPaint);
		canvas.drawRect(0, bounds.bottom, viewWidth, viewHeight, maskPaint);

		drawable.draw(canvas);
	}
}
