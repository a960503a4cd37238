/*
 * A Layer that holds a pop-up toolbar menu. show reads a MenuParam from the callback data, then
 * fills and positions one ToolBarMenuView. A menu item click detaches the layer after 200ms and
 * forwards the clicked view to the stored listener. A press reaching the layer itself, or the back
 * key, detaches it on the next posted message.
 */
package com.jb.safebox.util.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.jb.safebox.LauncherActivityView;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.Layer;

public class ToolBarMenuLayer extends FrameLayout implements View.OnClickListener, Layer {

    public static class MenuParam {
        public OnClickListener listener;
        public int[] itemIds;
        public int gravity = Gravity.RIGHT | Gravity.TOP;
        public int topMargin;
        public int margin = CommonUtils.dpToPxInt(9);

        /**
         * Sets topMargin so the menu starts 4dp below the bottom of targetButton, measured from
         * the top of containerView in window coordinates. Example: a button bottom at 180px and a
         * container top at 60px give 120px plus 4dp. The location array is shared from
         * LauncherActivityView and is overwritten by both calls.
         */
        public void computeTopMargin(View targetButton, View containerView) {
            int[] location = LauncherActivityView.tempLocation;
            targetButton.getLocationInWindow(location);
            int bottom = location[1]+targetButton.getHeight();
            containerView.getLocationInWindow(location);
            int top = location[1];
            this.topMargin = bottom - top + CommonUtils.dpToPxInt(4);
        }
    }

    private ToolBarMenuView menuView = new ToolBarMenuView(getContext());

    public ToolBarMenuLayer(Context context) {
        super(context);
    }

    @Override
    public void show(LayerAnimationCallback callback) {
        setMenuParam((MenuParam) callback.data);
    }

    public void setMenuParam(MenuParam menuParam) {
        // The listener is stored before the items are built, because the items' clicks route
        // through this layer's onClick.
        clickListener = menuParam.listener;
        menuView.setMenuItems(this, menuParam.itemIds);
        menuView.attachTo(this, menuParam.gravity, menuParam.topMargin, menuParam.margin);
    }

    @Override
    public boolean hide(LayerAnimationCallback callback) {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        return true;
    }


    @Override
    public boolean onMenuPressed() {
        return true;
    }

    @Override
    public boolean onHomePressed() {
        return true;
    }

    OnClickListener clickListener;
    @Override
    public void onClick(View v) {

        ViewParent parent = getParent();
        if(parent != null) {
            postDelayed(new LayerClickTask(this, parent, v), 200);
        }
    }

    /**
     * Every touch is consumed, so nothing below the layer receives it; only a press starts the
     * dismiss.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }
        return true;
    }

    private void dismiss() {
        post(new LayerDismissTask(this));
    }

}
