/*
 * A row of dot images that marks one current position among a total. setTotal adds or removes
 * trailing dots to match the count and then reapplies the current index. setCurrent swaps the
 * images, using the view tag to find the dot marked before, and plays a zoom animation on the new
 * one.
 */
package com.jb.safebox.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;

public class Indicator extends LinearLayout {
    private int current;
    private Animation zoomInAnimation;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        zoomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_center);
        // With fill-after off, the dot returns to its normal scale when the animation ends.
        zoomInAnimation.setFillAfter(false);
    }

    public void setTotal(int total) {
        while (getChildCount() < total) {
            ImageView indicatorIcon = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = CommonUtils.dpToPxInt(8);
            layoutParams.rightMargin = layoutParams.leftMargin;
            indicatorIcon.setImageResource(R.drawable.indicator_not_current);
            addView(indicatorIcon, layoutParams);
        }
        //删除多余图标
        while (getChildCount() > total) {
            removeViewAt(getChildCount() - 1);
        }
        // Reapplying the index clamps it if dots were removed.
        setCurrent(current);
    }

    public void setCurrent(int current) {
        // The index is clamped to the last dot: current 5 with 3 dots marks index 2. A negative
        // index, or no dots at all, marks no dot.
        final int i = Math.min(current, getChildCount()-1);
        for (int j = 0; j < getChildCount(); j++) {
            ImageView iconView = (ImageView) getChildAt(j);
            // Only the dot tagged earlier is reset, so the other dots keep their images.
            if(iconView.getTag() != null) {
                iconView.setTag(null);
                iconView.setImageResource(R.drawable.indicator_not_current);
            }

            if(j == i) {
                iconView.setImageResource(R.drawable.indicator_current);
                iconView.setTag(true);
            }

            // The animation plays on the newly marked dot.
            if(j == i && zoomInAnimation != null) {
                iconView.startAnimation(zoomInAnimation);
            }
        }
        this.current = i;
    }

    public int getCurrent() {
        return current;
    }
}
