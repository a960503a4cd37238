/*
 * Lays out one album row in code, without XML: a square thumbnail at the left, a name line and a
 * size line to its right, and an arrow at the right edge, all inside a FrameLayout placed by
 * margins.
 */
package com.jb.safebox.main.imagemanager.pick;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;

public class GalleryItemView extends FrameLayout {

    /**
     * Pixel sizes are worked out once, from dp, when the class loads.
     */
    private static final int thumbSize = CommonUtils.dpToPxInt(60);

    private static final int thumbMarginLeft = CommonUtils.dpToPxInt(10);
    private static final int thumbMarginTop = CommonUtils.dpToPxInt(10);


    /**
     * Text starts right of the thumbnail: 60 + 10 + 16 = 86 dp from the left edge.
     */
    private static final int textMarginLeft = thumbSize + thumbMarginLeft + CommonUtils.dpToPxInt(16);

    AppCompatImageView thumbnailView;

    AppCompatImageView arrowView;

    AppCompatTextView nameView;
    AppCompatTextView sizeView;

    public GalleryItemView(Context context) {
        super(context);
        thumbnailView = new AppCompatImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailView.setMaxWidth(thumbSize);
        thumbnailView.setMaxHeight(thumbSize);
        // Thumbnail is fixed at 60 by 60 dp; equal top and bottom margins of 10 dp give the row a
        // height of at least 80 dp.
        LayoutParams params = new LayoutParams(thumbSize, thumbSize);
        params.leftMargin = thumbMarginLeft;
        params.topMargin = params.bottomMargin = thumbMarginTop;
        addView(thumbnailView, params);

        arrowView = new AppCompatImageView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Right-aligned and vertically centred, 16 dp from the right edge.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = CommonUtils.dpToPxInt(16);
        arrowView.setImageResource(R.drawable.image_manager_gallery_item_enter_arrow);
        addView(arrowView, params);

        int nameTopMargin = CommonUtils.dpToPxInt(17);
        // The size line sits 17 + 27 = 44 dp below the top, under the 16sp name line.
        int sizeTopMargin = nameTopMargin + CommonUtils.dpToPxInt(27);
        nameView = new AppCompatTextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = textMarginLeft;
        params.topMargin = nameTopMargin;
        addView(nameView, params);

        sizeView = new AppCompatTextView(context);
        sizeView.setTextSize(12);
        sizeView.setTextColor(0xff797d81);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = textMarginLeft;
        params.topMargin = sizeTopMargin;
        addView(sizeView, params);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * Shows the count as a plain number, with no unit or plural text.
     */
    public void setSize(int size) {
        sizeView.setText(String.valueOf(size));
    }
}
