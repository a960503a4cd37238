/*
 * A frame layout that paints a black layer of variable alpha beneath its children and can fade
 * that alpha from its current value to 200 or to 0. A fade call records the start and target
 * values. Each draw then computes progress from animation time and invalidates again until the
 * time runs out. At that point it calls onFadeEnd with the target alpha.
 */
package com.jb.safebox.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public class FrameLayoutBlackMask extends FrameLayout {

    public FrameLayoutBlackMask(Context context) {
        super(context);
    }

    public FrameLayoutBlackMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int alpha;
    private int fadeDuration = -1;
    private long startTime = -1;
    private int startAlpha;
    private int endAlpha;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The mask is drawn before the children, so it darkens only what lies behind them.
        drawBlackMask(canvas);
        super.dispatchDraw(canvas);

    }

    private void drawBlackMask(Canvas canvas) {
        if (fadeDuration > 0) {
            // The clock starts on the first draw after a fade call, not at the call itself.
            if(startTime < 0) startTime = AnimationUtils.currentAnimationTimeMillis();
            float percent = (float)(AnimationUtils.currentAnimationTimeMillis() - startTime) / fadeDuration;
            if (percent > 1) {
                onFadeEnd(endAlpha);
                fadeDuration = -1;
                percent = 1f;
            } else {
                invalidate();
            }
            // Example: a start of 0 and an end of 200, at 100ms into a 200ms fade, gives an alpha
            // of 100.
            alpha = (int) (startAlpha + (endAlpha-startAlpha) * percent);
        }
        canvas.drawARGB(alpha, 0, 0, 0);
    }

    public void fadeIn() {
        fadeInFor(200);
    }

    public void fadeOut() {
        fadeOutFor(200);
    }

    public void fadeInFor(int duration) {
        startTime = -1;
        startAlpha = alpha;
        endAlpha = 200;
        fadeDuration = duration;
        invalidate();
    }

    public void fadeOutFor(int duration) {
        startTime = -1;
        startAlpha = alpha;
        endAlpha = 0;
        fadeDuration = duration;
        invalidate();
    }

    public void onFadeEnd(int alpha){}
}
