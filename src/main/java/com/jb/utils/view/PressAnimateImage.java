/*
 * Gives an image visual feedback while it is pressed, driven from onTouchEvent. In mode 1 a
 * ValueTween shrinks the drawn image toward 60% of its size around its centre on press, and grows
 * it back to full size on release or cancel. While the tween runs, draw keeps invalidating the
 * view. Other modes multiply the image by filterColor while it is pressed.
 */
package com.jb.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jb.safebox.R;

/**
 * Mode 1 scales the image while pressed; other modes apply a color filter while pressed.
 */
public class PressAnimateImage extends ImageView {
    /**
     * 1 scales on press; 0 and 2 draw unscaled and tint on press.
     */
    private int scaleMode = 1;
    private int filterColor = 0x4dffffff;
    /**
     * Starts at scale 1, so an untouched image draws at full size.
     */
    private ValueTween tween = new ValueTween(1);

    public PressAnimateImage(Context context) {
        super(context);
    }

    public PressAnimateImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public PressAnimateImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // The TypedArray is recycled once the mode has been read.
        final TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.PressAnimateImage);
        scaleMode = attrsArray.getInt(R.styleable.PressAnimateImage_animation_mode, 1);
        attrsArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        if (scaleMode == 1) {
            // update returns true while the tween is running, so each frame schedules the next
            // until the target is reached.
            if (tween.update()) {
                invalidate();
            }
            canvas.save();
            float value = tween.getValue();
            // The pivot is the view centre; a 100x80 view scales about (50, 40).
            canvas.scale(value, value, getWidth() / 2, getHeight() / 2);
            super.draw(canvas);
            canvas.restore();
        } else if (scaleMode == 2) {
            super.draw(canvas);
        } else if (scaleMode == 0) {
            super.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scaleMode == 1) {
                    // Starting from the current value rather than from 1 means a press during the
                    // release animation shrinks from wherever it is, without a jump.
                    tween.animateTo(tween.getValue(), 0.6f, 75);
                } else {
                    setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scaleMode == 1) {
                    tween.animateTo(tween.getValue(), 1, 75);
                } else {
                    clearColorFilter();
                }
                invalidate();
                break;
        }
        // The event still goes to ImageView, which does click detection.
        return super.onTouchEvent(event);
    }

    public void setScaleMode(int mode) {
        this.scaleMode = mode;
    }

    public int getFilterColor() {
        return filterColor;
    }

    public void setFilterColor(int color) {
        this.filterColor = color;
    }
}
