/*
 * Reusable drawing state for BitmapUtils' pool: a canvas whose filter forces anti-aliasing and
 * bitmap filtering, a paint, and scratch rectangles.
 */
package com.jb.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

public class DrawContext {

	public Rect srcRect;
	public Rect dstRect;
	public RectF rectF;
	public Canvas canvas;
	public Paint paint;
	private int saveCount;

	public DrawContext() {
		canvas = new Canvas();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Keeping the initial save count lets reset undo any saves, translations and rotations a
		// borrower left behind.
		saveCount = canvas.save();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		srcRect = new Rect();
		dstRect = new Rect();
		rectF = new RectF();
	}

	public void reset() {
		canvas.restoreToCount(saveCount);
		canvas.setMatrix(null);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

}
