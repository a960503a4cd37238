package com.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stands in for GalleryViewPager of the AndroidTouchGallery widget library, which no package
 * registry serves: a ViewPager for full-screen image pages that tells whether it is busy moving
 * between pages.
 */
public class GalleryViewPager extends ViewPager {

    private int scrollState = SCROLL_STATE_IDLE;

    public GalleryViewPager(Context context) {
        super(context);
        init();
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Added next to any listener the caller sets, so both hear the scroll state.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    /**
     * True while a page is dragged or still settling; the shown page is then not yet fixed.
     */
    public boolean isBusy() {
        return scrollState != SCROLL_STATE_IDLE;
    }
}
