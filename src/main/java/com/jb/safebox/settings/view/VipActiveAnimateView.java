/*
 * Text view that paints a progress indicator behind its text: either a ring that fills clockwise
 * from twelve o'clock, or a drawable tinted from the bottom up. Mode, colour, drawable and start
 * value come from the VipActiveAnimateView styleable. setProgressValue converts a fraction into
 * degrees or pixels and redraws. The first onDraw posts a VipAnimationStarter 500 ms later, and a
 * flag limits this to one post per view instance.
 */
package com.jb.safebox.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;

public class VipActiveAnimateView extends AppCompatTextView {
    /**
     * Values of the vipAnimMode attribute; MODE_RING is the default.
     */
    private static final int MODE_RING =0;
    private static final int MODE_FILL =1;
    private Drawable drawable;
    private Paint paint = new Paint();
    /**
     * Static, so it is shared by every instance; it is reset right before each drawArc.
     */
    private static RectF arcRect = new RectF();
    private int strokeWidth = CommonUtils.dpToPxInt(8);
    private boolean drawableHidden;
    private int color;
    private float progress;
    private boolean animationStarted = false;
    private int mode;
    /**
     * Read from vipAnimStartValue, with a default of 0.
     */
    float startValue;

    public VipActiveAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Context thisContext = context.getApplicationContext();
        TypedArray typedArray = thisContext.obtainStyledAttributes(attrs, R.styleable.VipActiveAnimateView);

        int drawableId = typedArray.getResourceId(R.styleable.VipActiveAnimateView_vipAnimDrawable, -1);
        // getResourceId returns the -1 default when the attribute is absent, so the drawable then
        // stays null.
        if(drawableId >= 0) {
            drawable = getResources().getDrawable(drawableId);
        }
        // Hidden by default. A hidden drawable gets empty bounds in onSizeChanged and therefore
        // draws nothing.
        drawableHidden = typedArray.getBoolean(R.styleable.VipActiveAnimateView_vipAnimDrawableHidden, true);
        startValue = typedArray.getFloat(R.styleable.VipActiveAnimateView_vipAnimStartValue, 0.0f);
        mode = typedArray.getInt(R.styleable.VipActiveAnimateView_vipAnimMode, MODE_RING);
        // Defaults to 0, a fully transparent colour.
        color = typedArray.getColor(R.styleable.VipActiveAnimateView_vipAnimColor, 0);
        typedArray.recycle();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(drawable != null) {
            if(drawableHidden) {
                drawable.setBounds(0, 0, 0, 0);
            } else {
                // Centres the drawable at its intrinsic size. Example: a 200 px wide view with an
                // 80 px wide drawable gives minX 60 and horizontal bounds from 60 to 140.
                int minX = w/2 - drawable.getIntrinsicWidth()/2;
                int minY = h/2 - drawable.getIntrinsicHeight()/2;
                drawable.setBounds(minX, minY, drawable.getIntrinsicWidth() + minX, drawable.getIntrinsicHeight() + minY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The indicator is drawn before super.onDraw, so the text paints on top of it.
        drawProgress(canvas);
        super.onDraw(canvas);
        if(!animationStarted) {
            animationStarted = true;
            // The flag makes this a one-time post, even though onDraw runs on every redraw.
            postDelayed(new VipAnimationStarter(this), 500);
        }
    }

    private void drawProgress(Canvas canvas) {
        // Any mode other than MODE_RING takes the fill path.
        if(mode == MODE_RING) {
            drawRing(canvas);
        } else {
            drawFill(canvas);
        }
    }

    private void drawRing(Canvas canvas) {
        int strokeCenterWidth = strokeWidth/2;
        // Insetting by half the stroke plus 2 px keeps the whole stroke inside the view; a 16 px
        // stroke gives an inset of 10 px on each side.
        int centerGap = strokeCenterWidth + 2;
        canvas.save();

        // A full 360-degree track is drawn in a fixed colour, then the progress arc is drawn over
        // it starting at -90 degrees, which is twelve o'clock.
        paint.setColor(0xffcccccc);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        arcRect.set(centerGap, centerGap, getWidth() - centerGap, getHeight() - centerGap);
        canvas.drawArc(arcRect, 0, 360, false, paint);

        paint.setColor(color);
        arcRect.set(centerGap, centerGap, getWidth() - centerGap, getHeight() - centerGap);
        canvas.drawArc(arcRect, -90, progress, false, paint);
        canvas.restore();
    }

    private void drawFill(Canvas canvas) {
        if(drawable != null ) {
            // The drawable is drawn once untinted. It is then drawn again with a SRC_ATOP tint,
            // clipped to the bottom progress pixels, so the tinted part rises from the bottom.
            drawable.draw(canvas);
            canvas.save();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            canvas.clipRect(0, getHeight() - progress, getWidth(), getHeight());
            drawable.draw(canvas);
            // The filter is cleared so that the next untinted pass is not tinted.
            drawable.clearColorFilter();
            canvas.restore();
        }
    }

    void setProgressValue(float value) {
        if(mode == MODE_FILL) {
            // Fill progress is a pixel height and ring progress is an angle. With a value of 0.25,
            // a 120 px tall view fills its bottom 30 px, while the ring sweeps 90 degrees, from
            // twelve to three o'clock.
            this.progress = getHeight() * value;
        } else {
            this.progress = 360 * value;
        }

        invalidate();
    }
}
