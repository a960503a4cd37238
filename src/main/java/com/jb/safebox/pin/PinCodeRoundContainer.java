/*
 * Stacks three centred layers: the ring of PIN pieces, a background image, and a light image, in
 * that drawing order. PIN length and error state are forwarded to the piece view. Completion spins
 * the pieces and the light in opposite directions and reports through the caller's listener, while
 * the pulse briefly shrinks the pieces and restores them.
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

public class PinCodeRoundContainer extends FrameLayout {

    private PinCodeRoundPieceView pieceView;
    private ImageView bgImage;
    private ImageView lightImage;

    public PinCodeRoundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildViews();
    }

    private void initChildViews() {
        pieceView = new PinCodeRoundPieceView(getContext());
        LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Added first, so both images draw on top of the pieces.
        addView(pieceView, layoutParams);
        bgImage = new ImageView(getContext());
        bgImage.setImageResource(R.drawable.pin_code_bg);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(bgImage, layoutParams);
        lightImage = new ImageView(getContext());
        lightImage.setImageResource(R.drawable.pin_code_bg_light);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(lightImage, layoutParams);
    }

    public void setPinLength(int pinLength) {
        pieceView.setCurPinLength(pinLength);
    }

    public void playCompletionAnimation(Animation.AnimationListener pinUnlockListener) {
        AnimationSet set = new android.view.animation.AnimationSet(false);

        // Two full turns (720°) over 1200 ms while the pieces scale to 0.7 in 300 ms; fillAfter
        // keeps the shrunk, rotated end state.
        RotateAnimation rotate = ViewAnimations.rotate(0, 360*2, 400*3);
        ScaleAnimation scale = ViewAnimations.scale(1.0f, .7f, 300);
        scale.setFillAfter(true);
        set.addAnimation(rotate);
        set.addAnimation(scale);
        set.setFillAfter(true);
        pieceView.startAnimation(set);

        // The light turns the opposite way over the same 1200 ms. Its listener is the only one
        // attached, so the caller learns of completion when this rotation ends.
        rotate = ViewAnimations.rotate(0, -360*2, 400*3);
        rotate.setAnimationListener(pinUnlockListener);
        lightImage.startAnimation(rotate); 

    }

    public void playPulseAnimation() {
        AnimationSet set = new android.view.animation.AnimationSet(false);

        // In this set the two scales compose: the pieces shrink to 0.7 over 100 ms, then from 200
        // ms scale2 grows them by 100/70. Since 0.7 × 1.4286 ≈ 1.0, they return to full size.
        ScaleAnimation scale = ViewAnimations.scale(1.0f, 0.7f, 100);

        ScaleAnimation scale2 = ViewAnimations.scale(1.0f, 1f * 100f / 70f, 100);

        scale.setFillAfter(true);
        scale2.setFillAfter(true);
        scale2.setStartOffset(200);

        set.addAnimation(scale);
        set.addAnimation(scale2);
        set.setFillAfter(true);

        pieceView.startAnimation(set);
    }

    public void setPinError(boolean error) {
        pieceView.setPinErrorColor(error);
    }

}
