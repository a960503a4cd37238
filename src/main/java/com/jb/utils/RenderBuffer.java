/*
 * Holds one reusable Canvas, Paint and scratch rectangles for drawing code to share. reset returns
 * the canvas and paint to the setup made in the constructor.
 */
package com.jb.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

public class RenderBuffer
{

    public Canvas canvas;
    public Paint paint;
    public Rect clipRect;
    public Rect tempRect;
    public RectF tempRectF;
    private int saveCount;
    
    public RenderBuffer(){
        canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The save count is taken right after setup, so reset can undo every later save, clip or
        // transform.
        saveCount = canvas.save();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        clipRect = new Rect();
        tempRect = new Rect();
        tempRectF = new RectF();
    }

    public void reset()
    {
        canvas.restoreToCount(saveCount);
        canvas.setMatrix(null);

        // Paint.reset clears anti-aliasing and bitmap filtering, so both are set again.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }
    
}
