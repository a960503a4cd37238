/*
 * A slide-bar header that, on every measure pass, hands itself and the height from its dimension
 * resource to LauncherActivityView.applyStatusBarOffset before measuring normally.
 */
package com.jb.safebox.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.R;
import com.jb.utils.CommonUtils;

public class SlideBarHeader extends RelativeLayout {
    public SlideBarHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int headerHeight = CommonUtils.getDimenPixelSize(R.dimen.slide_bar_header_height);
        // Runs before super.onMeasure, so anything applyStatusBarOffset changes on this view is
        // already in place when it is measured.
        LauncherActivityView.applyStatusBarOffset(this, headerHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
