/*
 * Steps a float from a start value to a target each time update is called, as PressAnimateImage
 * does from draw. animateTo resets the run, the first update records the start time, and each
 * later update maps the time elapsed past the delay through the interpolator. The state goes 0
 * (armed), 1 (waiting out the delay), 2 (running), 3 (finished).
 */
package com.jb.utils.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Tweens a single float value over time.
 */
public class ValueTween {

    private float current, start, target;
    private long startTime, duration, delay = 0;
    private int state = 3;
    private Interpolator interpolator = ViewAnimations.LINEAR_INTERPOLATOR;
    private boolean holdEnd = true;
    private Animation.AnimationListener listener;
    private boolean cancelled = false;

    public ValueTween(float start) {
        current = target = this.start = start;
    }

    public void animateTo(float start, float to, long duration) {
        current = start;
        this.start = current;
        target = to;
        this.duration = duration;

        startTime = -1;
        state = 0;
        cancelled = false;

        // A zero duration finishes at once, and getValue returns start, so the division in update
        // is never reached.
        if (this.duration == 0) {
            state = 3;
        }
    }

    public boolean update() {
        if (state == 3) {
            return false;
        }

        long curTime = AnimationUtils.currentAnimationTimeMillis();
        if (startTime == -1) {
            startTime = curTime;
        }

        if ((curTime - startTime) < delay) {
            if (state != 1) {
                state = 1;
            }
        } else {
            if (state != 2) {
                // first update after the delay
                state = 2;
                if (listener != null) {
                    listener.onAnimationStart(null);
                }
            }

            // With duration 75, no delay and 30 ms elapsed, the ratio is 0.4; tweening 1 to 0.6
            // linearly gives 1 + 0.4 * -0.4 = 0.84.
            float curRatio = (float) ((curTime - startTime) - delay) / duration;
            // Past the end, the ratio is clamped to 1 so current lands exactly on the target, and
            // the end listener fires once as state becomes 3.
            if (curRatio > 1) {
                state = 3;
            }
            curRatio = curRatio > 1 ? 1 : curRatio;
            float delta = target - start;

            current = interpolator.getInterpolation(curRatio) * delta + start;

            if (state == 3) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }
        }
        return true;
    }

    public float getTarget() {
        return target;
    }

    public float getValue() {
        if (state == 3) {
            return holdEnd ? current : start;
        }
        return current;
    }
}
