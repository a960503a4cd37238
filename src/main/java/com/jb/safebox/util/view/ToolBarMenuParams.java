/*
 * Settings for showing a toolbar menu: the item ids, their click listener, gravity, screen-edge
 * margin and the vertical anchor position.
 */
package com.jb.safebox.util.view;

import android.view.Gravity;
import android.view.View;

import com.jb.safebox.LauncherActivityView;
import com.jb.utils.CommonUtils;

public class ToolBarMenuParams {
    public View.OnClickListener listener;
    public int [] itemIds;
    public int gravity = Gravity.TOP | Gravity.RIGHT;
    
    /**
     * Margin between menu and screen edge
     */
    public int edgeMargin = CommonUtils.dpToPxInt(5);
    public int anchorY;
    
    public void anchorTo(View anchor) {
        // The shared array is overwritten by this call.
        int[] location = LauncherActivityView.tempLocation;
        anchor.getLocationInWindow(location);
        // The anchor's bottom edge in window coordinates plus a 4 dp gap. For example, top 100 px,
        // height 48 px and 4 dp = 8 px give 156.
        anchorY = location[1] + anchor.getHeight() + CommonUtils.dpToPxInt(4);
    }
}
