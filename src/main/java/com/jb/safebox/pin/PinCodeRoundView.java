/*
 * Draws six dots in a ring and fades each one between 0.3 and full opacity according to how many
 * pin digits are entered. Every dot is laid out at the origin at the drawable's size. drawChild
 * then moves each dot to the centre, turns it by its index times 60 degrees and shifts it up by
 * the drawable height, so the ring's radius is that height. Each dot's tag holds its current
 * Boolean state, so only dots whose state changes are animated. All dots share one drawable, so a
 * single color filter tints the whole ring red on error.
 */
package com.jb.safebox.pin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.jb.safebox.R;
import com.jb.utils.view.ViewAnimations;

/**
 * Display the round dots shown the pin code state.
 * 
 */
public class PinCodeRoundView extends FrameLayout {
    private BitmapDrawable dotDrawable;
    private final int animDuration = 100;
    private final int dotCount = 6;
    /**
     * 360 / 6 gives 60 degrees between neighbouring dots.
     */
    private final int angleStep = 360 / dotCount;

    public PinCodeRoundView(Context context) {
        super(context);
        initDots();
        // initDots tags every dot as visible, so this zero-length pass fades all six to 0.3 at
        // once and the view starts empty.
        updateDots(0, 0);
    }

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDots();
        updateDots(0, 0);
    }

    public void setCurPinLength(int length) {
    	updateDots(length, animDuration);
    }
    
    /**
     * Update the fade state for the dots, if the dot is the pin already input,
     * make a fade in, otherwise make it a fade out.
     * 
     * @param pinLength
     * @param duration
     */
    public void updateDots(int pinLength, int duration) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean visible = (i < pinLength);
            // The cast relies on initDots having given every child a Boolean tag.
            boolean curVisible = (Boolean) dot.getTag();
            if (curVisible != visible) {
                AlphaAnimation anim;
                if (visible)
                    anim = ViewAnimations.alpha(0.3f, 1f, duration);
                else
                    anim = ViewAnimations.alpha(1f, 0.3f, duration);
                // Filling before and after holds the end alpha, so a dot stays dim or bright once
                // its fade is over.
                anim.setFillBefore(true);
                anim.setFillAfter(true);
                anim.setDuration(duration);
                dot.setTag(Boolean.valueOf(visible));
                dot.startAnimation(anim);
            }
        }
    }

    private void initDots() {
        dotDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.pin_round);
        dotDrawable.setBounds(0, 0, dotDrawable.getIntrinsicWidth(), dotDrawable.getIntrinsicHeight());
        for (int i = 0; i < dotCount; i++) {
            View dot = new View(getContext());
            dot.setBackgroundDrawable(dotDrawable);
            dot.setTag(Boolean.valueOf(true));
            addView(dot);
        }
    }

    /**
     * Draw the child with the different angle to show the round dots in the circle.
     */
    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        int index = indexOfChild(child);
        // The radius equals the dot height; for example, dot 2 is rotated 120 degrees and pushed
        // out by that height.
        int offset = dotDrawable.getIntrinsicHeight();
        canvas.rotate(index * angleStep);
        canvas.translate(0, -offset);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.layout(
                0, 
                0, 
                dotDrawable.getIntrinsicWidth(),
                dotDrawable.getIntrinsicHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = dotDrawable.getIntrinsicWidth();
        int height = dotDrawable.getIntrinsicHeight();
        int measureWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int measureHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.measure(measureWidth, measureHeight);
        }
        // The view is a square twice the dot height, for example 40 by 40 for a 20-pixel dot.
        setMeasuredDimension(height * 2, height * 2);
    }

    /**
     * Set ths state for the dots, when the pin code is wrong,
     * make it a red color state.
     * 
     * @param error
     */
    public void setPinErrorColor(final boolean error) {
        if (error)
            dotDrawable.setColorFilter(0xfff4483f, PorterDuff.Mode.SRC_ATOP);
        else
            dotDrawable.clearColorFilter();
        // The children share one drawable whose filter just changed, so each one is redrawn
        // explicitly.
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.invalidate();
        }
    }
}
