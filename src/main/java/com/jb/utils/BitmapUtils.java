/*
 * Builds bitmaps for badges, centered icons, rotations and scaled copies. Drawing methods borrow a
 * DrawContext from a small shared pool, draw into a new ARGB_8888 bitmap, then hand the context
 * back. Each caller must release what it obtains and must leave nothing on the context that reset
 * does not undo.
 */
package com.jb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {
	/**
	 * Guarded by its own monitor. It holds at most two idle contexts, because release only adds
	 * while the size is 0 or 1; extra contexts are logged and dropped.
	 */
	private static List pool = new ArrayList();

	private static DrawContext obtainDrawContext() {
		synchronized (pool) {
			DrawContext context = pool.size() > 0 ? (DrawContext) pool.remove(0) : new DrawContext();
			return context;
		}
	}
	
	private static void releaseDrawContext(DrawContext drawContext) {
		synchronized (pool) {
			if (pool.size() <= 1) {
				drawContext.reset();
				pool.add(drawContext);
			} else {
				Log.d("ALPHA", "release fail");
			}
		}
	}

	/** @noinspection SuspiciousNameCombination*/public static Bitmap createBadgeBitmap(Context context, int color, boolean aTopLeft, boolean aTopRight, boolean aBottomRight, boolean aBottomLeft) {
		float scale = context.getResources().getDisplayMetrics().density;
		int width = dpToPx(90, scale);
		int height = dpToPx(84, scale);
		int radius = dpToPx(3, scale);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		DrawContext drawContext = obtainDrawContext(); 
		Paint paint = drawContext.paint;
		paint.setColor(color);
		// DST_OVER paints only where the bitmap is still transparent, so the corner squares below
		// fill just the rounded-off corners and leave the body untouched; paint.reset on release
		// clears this mode.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		Canvas canvas = drawContext.canvas;
		canvas.setBitmap(bitmap);
		
		RectF rect = drawContext.rectF;
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// A false corner flag squares that corner by covering it with a square one dp larger than
		// the radius; a true flag keeps the corner rounded.
		int edge = radius + dpToPx(1, scale);
		rect = drawContext.rectF; 
		if (!aTopLeft) {
			rect.set(0, 0, edge, edge);
			canvas.drawRect(rect, paint);
		}
		if (!aTopRight) {
			rect.set(width - edge, 0, width, edge);
			canvas.drawRect(rect, paint);
		}
		if (!aBottomLeft) {
			rect.set(0, height - edge, edge, height);
			canvas.drawRect(rect, paint);
		}
		if (!aBottomRight) {
			rect.set(width - edge, height - edge, width, height);
			canvas.drawRect(rect, paint);
		}
		
		releaseDrawContext(drawContext);
		return bitmap;
	}

	public static Bitmap createCenteredBitmap(int color, Bitmap content, int dim) {
		DrawContext tempCanvas = obtainDrawContext();
		Bitmap rv = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
		tempCanvas.canvas.setBitmap(rv);
		tempCanvas.canvas.drawColor(color);
		tempCanvas.paint.setAlpha(122); // about half
		// Offsets center the content, e.g. dim 100 with 40x20 content draws at (30, 40); content
		// larger than dim gets negative offsets and is clipped.
		tempCanvas.canvas.drawBitmap(content,
				dim / 2 - content.getWidth() / 2,
				dim / 2 - content.getHeight() / 2,
				tempCanvas.paint);
		tempCanvas.paint.setAlpha(255); // 100%
		releaseDrawContext(tempCanvas);
		return rv;
	}
	
	public static int dpToPx(float dp, float scale) {
		// Adding 0.5 rounds to nearest before the cast truncates, e.g. 3 dp at scale 2.625 gives
		// 7.875 + 0.5 = 8.375, so 8 px.
		return (int) (dp * scale + 0.5f);
	}

	public static Bitmap rotateBitmap(Bitmap source, float angle) {
		// Any angle that is not a multiple of 180 swaps the output dimensions, e.g. a 100x50
		// source at 90 degrees gives a 50x100 bitmap.
		boolean swap = (angle % 180) != 0;
		int width = swap ? source.getHeight() : source.getWidth();
		int height = swap ? source.getWidth() : source.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		DrawContext dc = obtainDrawContext();
		Canvas canvas = dc.canvas;
		canvas.setBitmap(bitmap);
		// Moves the origin to the output centre, rotates about it, then shifts back by half the
		// source size so that the source centre lands on the output centre.
		canvas.translate(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		canvas.rotate(angle);
		canvas.translate(-source.getWidth() / 2, -source.getHeight() / 2);
		canvas.drawBitmap(source, 0, 0, null);
		releaseDrawContext(dc);
		return bitmap;
	}

	public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
		if (source == null) return null;
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		float scaleX = width / (float) srcWidth;
		float scaleY = height / (float) srcHeight;
		// The larger factor makes the result cover both target sides, e.g. 200x100 into 100x100
		// gives factors 0.5 and 1.0, so the result stays 200x100.
		float scale = Math.max(scaleX, scaleY);
		int scaledWidth = (int) (srcWidth * scale);
		int scaledHeight = (int) (srcHeight * scale);
		return Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);
	}
}
