/*
 * Builds a radio-button dialog for the PIN timeout, plus a check box for the lock-on-screen-off
 * option. createView checks the button that matches the stored timeout. Clicking a button saves
 * that choice, posts a ConfigMarker event and closes the dialog after 200 ms. The check box saves
 * and posts on every change but leaves the dialog open. Unlike the clipboard dialog, there is no
 * -1 case and every option is stored in milliseconds.
 */
package com.jb.safebox.settings.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jb.safebox.ConfigMarker;
import com.jb.safebox.R;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.safebox.util.view.BaseDialog;
import com.jb.utils.CommonUtils;
import com.jb.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PinTimeoutDialog extends BaseDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * RadioButtons in layout order, filled by createView. Each index matches pin_time and
     * pin_time_des.
     */
    private List radioButtons = new ArrayList();

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.setting_pin_timeout_dialog, null);
        view.setMinimumWidth(NetworkUtils.getScreenWidth() - CommonUtils.dpToPxInt(40));
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View childView = radioGroup.getChildAt(i);
            if (childView instanceof RadioButton) {
                radioButtons.add(childView);
            }
        }
        long timeout = SettingsPreferences.getInstance().getPinTimeout();
        // Milliseconds to seconds, rounded down.
        timeout = timeout / 1000;
        int[] times = context.getResources().getIntArray(R.array.pin_time);
        String[] descriptions = context.getResources().getStringArray(R.array.pin_time_des);
        int checkedId = 0;
        // Checks all entries and picks the first option at least as large as the stored seconds.
        // For example, with times 15, 60, 300 a stored 60000 ms selects index 1. With no match,
        // index 0 is checked.
        for (int i = 0; i < times.length; i++) {
            if (times[i] >= timeout) {
                checkedId = i;
                break;
            }
        }
        for (int i = 0; i < radioButtons.size(); i++) {
            RadioButton radioButton = (RadioButton) radioButtons.get(i);
            radioButton.setOnClickListener(this);
            radioButton.setText(descriptions[i]);
            if (checkedId == i) {
                radioButton.setChecked(true);
            }
        }
        CheckBox lockScreenOffCheckBox = (CheckBox) view.findViewById(R.id.lock_screen_off);
        lockScreenOffCheckBox.setChecked(SettingsPreferences.getInstance().isPinLockScreenOff());
        // The listener is attached after setting the initial state, so filling in the stored value
        // does not save it again or post an event.
        lockScreenOffCheckBox.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onViewReady(Dialog dialog, View contentView) {

    }

    @Override
    public void onClick(View v) {
        int indexOf = radioButtons.indexOf(v);
        if (indexOf >= 0) {
            int[] times = v.getContext().getResources().getIntArray(R.array.pin_time);
            // Seconds back to milliseconds, e.g. an entry of 60 is stored as 60000.
            SettingsPreferences.getInstance().setPinTimeout(times[indexOf] * 1000);
            EventBus.getDefault().post(new ConfigMarker());
            v.postDelayed(new PinDismissTask(this), 200);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsPreferences.getInstance().setPinLockScreenOff(isChecked);
        EventBus.getDefault().post(new ConfigMarker());
    }
}
