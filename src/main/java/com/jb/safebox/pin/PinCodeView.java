/*
 * Stacks a background image, the dot ring and a highlight image, all centred. Pin length and error
 * state are passed on to the ring. Two animations are played here: a spin for success and a
 * shrink-and-grow pulse for a wrong pin.
 */
package com.jb.safebox.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.safebox.R;
import com.jb.utils.view.ViewAnimations;

/**
 * Stacks the background, the dot ring and the highlight image, all centred, with later views drawn
 * on top.
 */
public class PinCodeView extends FrameLayout {
    private PinCodeRoundView roundView;
    private ImageView backgroundImage;
    private ImageView highlightImage;

    public PinCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        roundView = new PinCodeRoundView(getContext());
        LayoutParams roundParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, 
            LayoutParams.WRAP_CONTENT, 
            Gravity.CENTER);
        addView(roundView, roundParams);

        backgroundImage = new ImageView(getContext());
        backgroundImage.setImageResource(R.drawable.pin_code_bg);
        LayoutParams backgroundParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // Inserting at index 0 puts the background below the ring, which was added first; the
        // highlight, added next, ends up on top.
        addView(backgroundImage, 0, backgroundParams);
        
        highlightImage = new ImageView(getContext());
        highlightImage.setImageResource(R.drawable.pin_code_bg_light);
        LayoutParams highlightParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, 
            LayoutParams.WRAP_CONTENT, 
            Gravity.CENTER);
        addView(highlightImage, highlightParams);
    }

    public void setPinLength(int length) {
        roundView.setCurPinLength(length);
    }

    /**
     * Start the animation once unclocked.
     * 
     * @param l
     */
    public void playSuccessAnimation(Animation.AnimationListener l) {
        AnimationSet set = new AnimationSet(false);
        
        // The ring spins and shrinks to 0.7 at the same time, and the shrink is held because
        // fillAfter is set on the scale and on the set.
        RotateAnimation r1 = ViewAnimations.rotate(0, 720, 1200);
        ScaleAnimation s1 = ViewAnimations.scale(1, 0.7f, 300);
        s1.setFillAfter(true);
        set.addAnimation(r1);
        set.addAnimation(s1);
        set.setFillAfter(true);
        roundView.startAnimation(set);

        RotateAnimation r2 = ViewAnimations.rotate(0, -720, 1200);
        // The listener sits on the highlight's rotation, which spins the opposite way, so the
        // caller is told when that rotation ends.
        r2.setAnimationListener(l);
        highlightImage.startAnimation(r2);
    }
    
    /**
     * Make a zoom in/out animation when the input pin is wrong.
     */
    public void playPulseAnimation() {
        AnimationSet set = new AnimationSet(false);
        ScaleAnimation s1 = ViewAnimations.scale(1, 0.7f, 100);
        // The second scale starts after a 200 offset, and the set multiplies both scales, so 0.7 ×
        // (1 / 0.7) brings the ring back to full size.
        ScaleAnimation s2 = ViewAnimations.scale(1, 1 / 0.7f, 100);
        s1.setFillAfter(true);
        s2.setFillAfter(true);
        s2.setStartOffset(200);
        set.addAnimation(s1);
        set.addAnimation(s2);
        set.setFillAfter(true);
        roundView.startAnimation(set);
    }
    
    public void setPinError(boolean error) {
        roundView.setPinErrorColor(error);
    }
}
