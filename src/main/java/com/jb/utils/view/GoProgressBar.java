/*
 * A LinearLayout that hosts an inner ProgressBar and styles itself from XML attributes. The
 * two-argument constructor reads the background mode. Once inflation finishes, the layout sets its
 * background and gives the child with id go_progressbar an interpolator that scales animation time
 * by seven.
 */
package com.jb.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jb.safebox.R;

/**
 * Container for a progress bar; background mode 1 applies the
 * go_progressbar_background drawable.
 */

public class GoProgressBar extends LinearLayout {

    private int progressColor;
    private int backgroundMode;

    public GoProgressBar(Context context) {
        super(context);
    }

    public GoProgressBar(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        // Both attributes default to 0 when absent; mode 0 leaves the background as it is.
        progressColor = typedArray.getInt(R.styleable.ProgressBar_prossbar_color_selete, 0);
        backgroundMode = typedArray.getInt(R.styleable.ProgressBar_prossbar_background_selete, 0);
        typedArray.recycle();
    }

    public GoProgressBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switch (backgroundMode) {
            case 0:
                break;
            case 1:
                setBackgroundResource(R.drawable.go_progressbar_background);
                break;
        }
        // The inflated layout must contain a ProgressBar child with id go_progressbar, or the next
        // call throws on null.
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.go_progressbar);
        progressBar.setScrollBarStyle(ProgressBar.SCROLLBARS_OUTSIDE_OVERLAY);
        Resources res = getContext().getResources();

        Drawable progressDrawable = res.getDrawable(R.drawable.loading);
        progressBar.setInterpolator(new ProgressInterpolator(this));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Exceptions from restoring this view's saved state, or its children's, are swallowed, so
        // a mismatched bundle leaves the view in its default state.
        try{
            super.onRestoreInstanceState(state);
        }catch(Exception e){
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        try{
            super.dispatchRestoreInstanceState(container);
        }catch(Exception e){
        }
    }
}
