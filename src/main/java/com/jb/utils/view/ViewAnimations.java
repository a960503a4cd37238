package com.jb.utils.view;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {
    public final static Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public final static Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    public final static Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    public final static Interpolator STRONG_DECELERATE_INTERPOLATOR = new DecelerateInterpolator(2);

    /**
     * Scales both axes equally around the view centre.
     */
    public static ScaleAnimation scale(float from, float to, int duration) {
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    public static RotateAnimation rotate(int from, int to, int duration) {
        RotateAnimation animation = new RotateAnimation(from, to,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    public static AlphaAnimation alpha(float from, float to, int duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duration);
        return alphaAnimation;
    }

    /**
     * Returns an alpha and translate pair played together with shared timing; offsets are in
     * pixels.
     */
    public static AnimationSet fadeSlide(boolean isIn, int left, int top, int duration) {
        final float from = isIn ? 0 : 1;
        // 0 to 1 when fading in, 1 to 0 when fading out.
        final float to = 1 - from;

        // if isIn is true: slide from (left, top) to the origin while fading in;
        // else slide from the origin to (left, top) while fading out.
        TranslateAnimation ani2 = ViewAnimations.translate(isIn ? left : 0, isIn ? 0 : left, isIn ? top : 0, isIn ? 0 : top, duration);
        AlphaAnimation ani = ViewAnimations.alpha(from, to, duration);
        // False so each child keeps its own interpolator.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(ani);
        animationSet.addAnimation(ani2);
        return animationSet;
    }

    public static TranslateAnimation translate(int xFrom, int xTo, int yFrom, int yTo, int duration) {
        TranslateAnimation ani2 = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
        ani2.setDuration(duration);
        return ani2;
    }

    /**
     * Vertical-only move measured in multiples of the view's own height, e.g. 1.0 is one full
     * height.
     */
    public static TranslateAnimation translatePercent(float yFrom, float yTo, int duration) {
        TranslateAnimation ani2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, yFrom, TranslateAnimation.RELATIVE_TO_SELF, yTo);
        ani2.setDuration(duration);
        return ani2;
    }

    /**
     * Slides in from yFrom to rest, or out from rest to yFrom.
     */
    public static TranslateAnimation slidePercent(boolean isIn, float yFrom, int duration) {
        return (isIn ? translatePercent(yFrom, 0.0f, duration) : translatePercent(0.0f, yFrom, duration));
    }

    /**
     * Horizontal slide measured in multiples of the view's own width: in from xFrom to rest, or
     * out from rest to xFrom.
     */
    public static TranslateAnimation createTranslateAnimation(boolean isIn, float xFrom, int duration) {
        return (isIn ? translateAnimation(xFrom, 0.0f, duration) : translateAnimation(0.0f, xFrom, duration));
    }

    /**
     * Horizontal-only move measured in multiples of the view's own width.
     */
    public static TranslateAnimation translateAnimation(float xFrom, float xTo, int duration) {
        return createTranslateAnimation(xFrom, xTo, 0.0f, 0.0f, duration);
    }

    /**
     * Moves on both axes, each value a multiple of the view's own width or height.
     */
    public static TranslateAnimation createTranslateAnimation(float xFrom, float xTo, float yFrom, float yTo, int duration) {
        TranslateAnimation ani2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, xFrom, TranslateAnimation.RELATIVE_TO_SELF, xTo,
                TranslateAnimation.RELATIVE_TO_SELF, yFrom, TranslateAnimation.RELATIVE_TO_SELF, yTo);
        ani2.setDuration(duration);
        return ani2;
    }

    /**
     * Shows (hidden scale to 1, alpha 0 to 1) or hides (the reverse) around a pivot given in pixels.
     */
    public static AnimationSet createScaleAnimation(boolean isIn, float hiddenScale, float pivotX, float pivotY, int duration) {
        return scaleFade(isIn, hiddenScale, ScaleAnimation.ABSOLUTE, pivotX, pivotY, duration);
    }

    /**
     * Same as createScaleAnimation around the view centre.
     */
    public static AnimationSet fade(boolean isIn, float hiddenScale, int duration) {
        return scaleFade(isIn, hiddenScale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, 0.5f, duration);
    }

    private static AnimationSet scaleFade(boolean isIn, float hiddenScale, int pivotType, float pivotX, float pivotY, int duration) {
        final float from = isIn ? hiddenScale : 1;
        final float to = isIn ? 1 : hiddenScale;
        ScaleAnimation scale = new ScaleAnimation(from, to, from, to, pivotType, pivotX, pivotType, pivotY);
        scale.setDuration(duration);
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(alpha(isIn ? 0 : 1, isIn ? 1 : 0, duration));
        return animationSet;
    }

    /**
     * Adds the animations to the set; when sequential, each one starts after the previous one ends
     * (its own start offset counts from there).
     */
    public static void applyAnimations(AnimationSet animationSet, boolean sequential, Animation... animations) {
        long end = 0;
        for (Animation animation : animations) {
            if (sequential) {
                animation.setStartOffset(end + animation.getStartOffset());
                end = animation.getStartOffset() + animation.getDuration();
            }
            animationSet.addAnimation(animation);
        }
    }
}
