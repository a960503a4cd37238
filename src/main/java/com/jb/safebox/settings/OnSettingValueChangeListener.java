package com.jb.safebox.settings;

import com.jb.safebox.settings.view.DeskSettingItemView;

/**
 * <br>类描述:设置值改变监听
 */
public interface OnSettingValueChangeListener {

    /**
     * @param view 桌面自定义设置项UI
     * @param obj 改变后的值
     * @return 已处理值改变返回true
     */
    public boolean onSettingValueChanged(DeskSettingItemView view, Object obj);
}
