/*
 * A vertical pop-up menu panel whose rows are single-line white text items built from string
 * resource ids. setMenuItems rebuilds the rows and uses each resource id as that row's view id
 * too, so a click listener can tell the items apart. attachTo moves the panel into a frame parent
 * and places it with gravity and margins.
 */
package com.jb.safebox.util.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;

public class ToolBarMenuView extends LinearLayout {

    private static final int itemPaddingH = CommonUtils.dpToPxInt(16);
    private static final int itemHeight = CommonUtils.dpToPxInt(40);

    public ToolBarMenuView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.tool_bar_menu__bg);
        int padding = CommonUtils.dpToPxInt(8);
        // The top padding is twice the bottom padding: 16dp against 8dp.
        setPadding(0, padding*2, 0, padding);
        setOrientation(VERTICAL);
        setMinimumWidth(CommonUtils.dpToPxInt(154));
    }

    public void setMenuItems(View.OnClickListener listener, int... items) {
        removeAllViews();
        for (int item : items) {
            TextView menuItem = new TextView(getContext());
            menuItem.setTextSize(14f);
            menuItem.setTextColor(Color.WHITE);
            menuItem.setPadding(itemPaddingH, 0, itemPaddingH, 0);
            menuItem.setSingleLine();
            menuItem.setText(item);
            menuItem.setOnClickListener(listener);
            menuItem.setGravity(Gravity.CENTER_VERTICAL);
            // Because the view id equals the string resource id, a listener can compare v.getId()
            // with the ids passed in.
            menuItem.setId(item);
            menuItem.setBackgroundResource(R.drawable.click_bg_rect_black);
            addView(menuItem, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        }
    }

    public void attachTo(ViewGroup parentView, int gravity, int topMargin, int leftOrRightMargin) {
        if(parentView != null) {
            // A panel under another parent is detached first; a panel already under this parent
            // stays and is only repositioned.
            if(getParent() != null && getParent() != parentView)
            ((ViewGroup) getParent()).removeView(this);
            if(getParent() == null) parentView.addView(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setPosition(gravity, topMargin, leftOrRightMargin);
        }
    }

    public void setPosition(int gravity, int topMargin, int leftOrRightMargin) {
        // Needs FrameLayout params, which the addView in attachTo provides when the parent is a
        // FrameLayout such as ToolBarMenuLayer.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.gravity = gravity;
        // Example: RIGHT|TOP with a 9dp margin gives a right margin of 9dp and a top margin of
        // topMargin. A horizontal part that matches no case, such as none, leaves the horizontal
        // margins as they were.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
            case Gravity.CENTER_HORIZONTAL:
                layoutParams.leftMargin = leftOrRightMargin;
                layoutParams.rightMargin = 0;
                break;

            case Gravity.RIGHT:
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = leftOrRightMargin;
                break;
        }

        // CENTER_VERTICAL also takes topMargin, which shifts the centred panel down, while BOTTOM
        // uses the value as the bottom margin.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
            case Gravity.CENTER_VERTICAL:
                layoutParams.topMargin = topMargin;
                layoutParams.bottomMargin = 0;
                break;

            case Gravity.BOTTOM:
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = topMargin;
                break;
        }

        setLayoutParams(layoutParams);
    }
}
