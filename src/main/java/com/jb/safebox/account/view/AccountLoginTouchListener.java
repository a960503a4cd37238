/*
 * Touch listener for the login layer's background strip: it claims every touch, so the strip never
 * scrolls by dragging and moves only when the layer scrolls it.
 */
package com.jb.safebox.account.view;

import android.view.MotionEvent;
import android.view.View;

class AccountLoginTouchListener implements View.OnTouchListener {


    /** 所有者．*/
    final AccountLoginLayer layer;


    /**
     * 构造函数．
     * @param layerArg 所有者
     */
    AccountLoginTouchListener(final AccountLoginLayer layerArg) {
        layer = layerArg;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }

    
}
