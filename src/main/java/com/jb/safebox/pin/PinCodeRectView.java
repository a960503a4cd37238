/*
 * Draws one PIN slot: a white horizontal bar across the middle when unchecked, and a centred white
 * dot of 6 dp radius when checked. setChecked stores the state and triggers a redraw.
 */
package com.jb.safebox.pin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jb.utils.CommonUtils;

public class PinCodeRectView extends View {
    private Paint paint = new Paint();
    private boolean checked = false;
    private int radius = CommonUtils.dpToPxInt(6);
    private int strokeHeight = CommonUtils.dpToPxInt(2);

    public PinCodeRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (checked) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        } else {
            // The bar spans half of strokeHeight above and below the middle line using integer
            // division. For example, if 2 dp converts to 5 px, 5/2 gives 2 on each side, so the
            // bar is 4 px tall.
            canvas.drawRect(0, getHeight() / 2 - strokeHeight / 2, getWidth(), getHeight() / 2
                    + strokeHeight / 2, paint);
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

}
