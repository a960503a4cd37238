/*
 * Shows one grid cell of the photo picker: a square, centre-cropped thumbnail with a check mark
 * drawn over its top-right corner when the photo is selected.
 */
package com.jb.safebox.main.imagemanager.pick;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;
import com.jb.utils.NetworkUtils;

public class PhotoItemView extends FrameLayout {

    /**
     * Three cells fill the screen width; both sizes equal width / 3, e.g. 1080 px wide gives 360
     * px cells.
     */
    private int thumbWidth = NetworkUtils.getScreenWidth() / 3;
    private int thumbHeight = NetworkUtils.getScreenWidth() / 3;

    ImageView thumbnail;
    ImageView checkView;

    public PhotoItemView(Context context) {
        super(context);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setMaxWidth(thumbWidth);
        thumbnail.setMaxHeight(thumbHeight);
        // Width is used for both sides, so the cell is always square.
        LayoutParams layoutParams = new LayoutParams(thumbWidth, thumbWidth);
        addView(thumbnail, layoutParams);

        checkView = new ImageView(context);
        checkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Overlays the check mark at the top right, inset 6 dp from the top and right.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        layoutParams.topMargin = layoutParams.rightMargin = CommonUtils.dpToPxInt(6);
        addView(checkView, layoutParams);
    }

    /**
     * Unchecking clears the image, so no drawable is shown at all.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            checkView.setImageResource(R.drawable.checked);
        } else {
            checkView.setImageBitmap(null);
        }
    }

}
