/*
 * Display settings page with two switches, hide password and rich icons. onCreate wires the views
 * and sets the switches from SettingsPreferences; each switch change is saved back there and
 * followed by a DismissEvent on the default EventBus.
 */
package com.jb.safebox.settings.module;

import android.os.Bundle;
import android.view.View;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.settings.OnSettingValueChangeListener;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.safebox.settings.view.DeskSettingItemCheckBoxView;
import com.jb.safebox.settings.view.DeskSettingItemView;
import com.jb.safebox.util.view.ToolbarView;

import org.greenrobot.eventbus.EventBus;

/**
 * <br>类描述:显示页面
 */
public class SettingDisplayActivity extends SettingBaseActivity implements View.OnClickListener, OnSettingValueChangeListener {
    private DeskSettingItemCheckBoxView hidePasswordItem;

    private DeskSettingItemCheckBoxView richIconItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_display);

        initViews();

        // Runs after initViews, which assigns the items these calls use.
        syncCheckBoxes();
    }

    private void initViews() {
        hidePasswordItem = (DeskSettingItemCheckBoxView) findViewById(R.id.setting_hidden_password);
        hidePasswordItem.setOnValueChangeListener(this);
        richIconItem = (DeskSettingItemCheckBoxView) findViewById(R.id.setting_displays_rich_icon);
        richIconItem.setOnValueChangeListener(this);

        ToolbarView view = (ToolbarView) findViewById(R.id.tool_bar_view);
        view.setTitle(getResources().getString(R.string.setting_display));
        view.setBtBack(this);
    }

    private void syncCheckBoxes() {
        hidePasswordItem.setIsCheck(SettingsPreferences.getInstance().isHidePassword());
        richIconItem.setIsCheck(SettingsPreferences.getInstance().isDisplayRichIcon());
    }

    /**
     * obj is unboxed as a Boolean, so each item registered here must report its checked state as a
     * non-null Boolean. Whichever view sent it, a DismissEvent is posted and true is returned,
     * even when neither item matched and nothing was saved.
     */
    @Override
    public boolean onSettingValueChanged(DeskSettingItemView view, Object obj) {
        final boolean isChecked = (Boolean) obj;
        if (view == hidePasswordItem) {
            SettingsPreferences.getInstance().setHidePassword(isChecked);
        } else if (view == richIconItem) {
            SettingsPreferences.getInstance().setDisplayRichIcon(isChecked);
        }

        EventBus.getDefault().post(new EventMessages.DismissEvent());
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_back:
            finish();
            break;
        default:
            break;
        }
    }
}
