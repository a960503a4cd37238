/*
 * Makes the keyboard's Go, Done or Enter key on the email field act like a tap on the login
 * button. The same send-code or submit-code branch of AccountLoginLayer.onClick then runs, and the
 * keyboard is dismissed afterwards.
 */
package com.jb.safebox.account.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jb.safebox.R;

/**
 * 监听当前编辑框为软键盘动作的处理器
 */
class LoginEditorActionListener implements TextView.OnEditorActionListener {
    
    /* 所有者 */
    final AccountLoginLayer accountLoginLayer;
    
    /**
     * 构造函数
     * @param accountLoginLayerArg 所有者
     */
    LoginEditorActionListener(final AccountLoginLayer accountLoginLayerArg) {
        accountLoginLayer = accountLoginLayerArg;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // 当用户点击了软键盘确定按钮，或回车按钮事触发
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            
            // 点一下登陆按钮并隐藏软键盘（按键事件只在按下时处理一次）
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                accountLoginLayer.findViewById(R.id.login_bt_login).performClick();
                accountLoginLayer.hideKeyboard();
            }
            // True is returned for a matching Enter release as well, even though only the press
            // clicks, so neither half of the key press is passed on for default handling.
            return true;
        }
        return false;
    }
}
