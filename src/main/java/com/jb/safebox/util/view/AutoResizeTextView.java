/*
 * Shrinks the font of a single-line, horizontally centred text view until its text fits the width
 * left after padding. After the normal measure pass, onMeasure steps the pixel size down one at a
 * time. At each size it measures the text with a copy of the view's paint, and it applies the
 * first size that fits.
 */
package com.jb.safebox.util.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

public class AutoResizeTextView extends AppCompatTextView {

    private static Paint sMeasurePaint = new Paint();

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setSingleLine();
        this.setGravity(Gravity.CENTER_HORIZONTAL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = getText();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        //参数不合法或width适应wrap_content的不起作用
        if (TextUtils.isEmpty(text) || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) return;

        // The paint is copied so that trying sizes leaves the view's own paint alone until a size
        // is chosen.
        Paint paint = new Paint(getPaint());
        //原始字体大小
        int textSize = (int) getTextSize();
        //控件宽度
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // Example: the size is 40px and the inner width is 200px; if 34px is the largest size
        // whose text measures under 200px, the size becomes 34px. A width of exactly 200px does
        // not fit. An inner width of 20px or less, or no fitting size, leaves the size unchanged.
        for (int size = textSize; size >= 0; size--) {
            if(width <=20) break;  //控件宽度过小
            paint.setTextSize(size);//设置画笔字体大小
            int textWidth = (int) paint.measureText(String.valueOf(text));
            if (textWidth < width) {//计算文本宽度小于控件宽度
                //改变字体大小
                if(size != textSize)setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                break;
            }
        }
    }

}
