/*
 * A frame that stacks several toolbars and shows them one at a time through showOnly. Added
 * toolbars start hidden and get a back reference to this group, so a toolbar can ask to be the
 * only one shown.
 */
package com.jb.safebox.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ToolBarGroup extends FrameLayout {

    public ToolBarGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addToolbar(ToolbarView toolBar) {
        toolBar.setVisibility(View.GONE);
        addView(toolBar);
        toolBar.setGroup(this);
    }

    public void showOnly(ToolbarView toolBarView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == toolBarView? View.VISIBLE : View.GONE);
        }
    }
}
