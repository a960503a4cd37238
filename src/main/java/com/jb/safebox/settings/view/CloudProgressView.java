/*
 * Custom view that draws a 240-degree gauge: a background track and, on top of it, a progress arc
 * of the same shape whose sweep is set by setProgress. Both paints take their colour and stroke
 * width once, in initPaints, from the fields, so those values are fixed at construction.
 */
package com.jb.safebox.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;

public class CloudProgressView extends View {
    private static final int DEFAULT_STROKE_WIDTH = CommonUtils.dpToPxInt(8);

    private Paint progressPaint = new Paint();
    private Paint backgroundPaint = new Paint();

    private int progressColor = getResources().getColor(R.color.cloud_process_color);
    private int backgroundColor = getResources().getColor(R.color.cloud_process_bg_color);
    private float sweepAngle;
    /**
     * Android measures angles clockwise from three o'clock, so -210 degrees lies at the lower
     * left. A 240-degree sweep then ends at 30 degrees, lower right, leaving a 120-degree gap at
     * the bottom.
     */
    private float startAngle = -210;
    private int strokeWidth = DEFAULT_STROKE_WIDTH;

    public CloudProgressView(Context context) {
        super(context);
        initPaints();
    }

    public CloudProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CloudProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The geometry comes from the width alone and the arc is centred at (radius, radius), so
        // it fits a square view. Example: a width of 200 with a 16 px stroke gives triRadius 100 -
        // 32 = 68 and a rectangle from 32 to 168.
        int radius = getWidth() / 2;
        int triRadius = radius - (strokeWidth * 2);
        RectF progressArc = new RectF(
                radius - triRadius,
                radius - triRadius,
                radius + triRadius,
                radius + triRadius);

        canvas.drawArc(progressArc, startAngle, 240, false, backgroundPaint);
        canvas.drawArc(progressArc, startAngle, sweepAngle, false, progressPaint);
    }

    public void setProgress(float progress) {
        // Values above 1 are capped, so 0.5 gives a 120-degree sweep and 1.5 gives the full 240;
        // invalidate schedules the redraw.
        this.sweepAngle = 240f * (progress > 1f ? 1f : progress);

        invalidate();
    }
}
