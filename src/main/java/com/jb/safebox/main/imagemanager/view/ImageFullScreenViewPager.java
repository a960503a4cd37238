/*
 * Pager for full-screen image browsing that adds only the XML inflation constructor to
 * GalleryViewPager.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.GalleryWidget.GalleryViewPager;

public class ImageFullScreenViewPager extends GalleryViewPager {

    public ImageFullScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
