/*
 * Draws six PIN pieces around a centre, each a copy of one bitmap placed above the centre and
 * rotated 60° from the last. Every piece owns a ValueTween for its alpha: pieces below the current
 * PIN length fade to 1 and the rest to 0.3. onDraw advances the tweens and keeps invalidating
 * while any is moving. An error color filter tints all pieces at once.
 */
package com.jb.safebox.pin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.jb.safebox.R;
import com.jb.utils.view.ValueTween;

public class PinCodeRoundPieceView extends View {

    private BitmapDrawable pinDrawable;
    private final int animDuration = 100;
    private final int pieceCount = 6;
    private final int angleStep = 360 / pieceCount;
    private ValueTween[] pieces = new ValueTween[pieceCount];

    public PinCodeRoundPieceView(Context context) {
        super(context);
        initPieces();
        // All pieces start at 0.3 alpha with no animation.
        animatePieces(0, 0);
    }

    public PinCodeRoundPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPieces();
        animatePieces(0, 0);
    }

    public void setCurPinLength(int len) {
        animatePieces(len, animDuration);
    }

    public void animatePieces(int pinLength, int duration) {
        for (int i = 0; i < pieces.length; i++) {
            boolean on = i < pinLength;
            ValueTween pin = pieces[i];
            if (on) {
                // A tween starts only when its target changes, so repeating a length does not
                // restart fades. Example: going from length 2 to 3 lights piece 2, while pieces 0
                // and 1 already target 1 and are left alone.
                if (pin.getTarget() != 1f) {
                    pin.animateTo(pin.getValue(), 1f, duration);
                }
            } else {
                if (pin.getTarget() == 1) {
                    pin.animateTo(pin.getValue(), .3f, duration);
                }
            }
        }
        invalidate();
    }

    private void initPieces() {
        pinDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.pin_round);
        pinDrawable.setBounds(0, 0, pinDrawable.getIntrinsicWidth(), pinDrawable.getIntrinsicHeight());
        for (int i = 0; i < pieces.length; i++) {
            ValueTween pin = new ValueTween(.3f);
            pieces[i] = pin;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = pinDrawable.getIntrinsicHeight();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        for (int i = 0; i < pieces.length; i++) {
            ValueTween pin = pieces[i];
            // A true result from update() requests another frame, which keeps the fade running
            // across frames.
            if (pin.update()) {
                invalidate();
            }
            // Each piece is drawn one drawable height above the centre, then the canvas moves back
            // and turns 60°, so six steps cover 360°.
            canvas.translate(0, -h);
            pinDrawable.setAlpha((int) (pin.getValue() * 255));
            pinDrawable.draw(canvas);
            canvas.translate(0, h);
            canvas.rotate(angleStep);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = pinDrawable.getIntrinsicWidth();
        int h = pinDrawable.getIntrinsicHeight();
        // The square is twice the drawable height on each side, enough to fit a piece of that
        // height on every side of the centre.
        setMeasuredDimension(h * 2, h * 2);
    }

    public void setPinErrorColor(boolean error) {
        if (error) {
            pinDrawable.setColorFilter(0xFFF4483F, PorterDuff.Mode.SRC_ATOP);
        } else {
            pinDrawable.clearColorFilter();
        }
        invalidate();
    }

}
