/*
 * Builds a radio-button dialog for the clipboard timeout setting. createView collects the buttons,
 * labels them and checks the one that matches the stored value. onClick writes the chosen value
 * back, posts a ConfigMarker event and closes the dialog 200 ms later. The stored value -1 and the
 * last button are handled apart from the other options.
 */
package com.jb.safebox.settings.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public class ClipboardTimeoutDialog extends BaseDialog implements View.OnClickListener {
    /**
     * RadioButton children in layout order, filled by createView and read by onClick. Index i
     * lines up with entry i of both resource arrays.
     */
    private List radioButtons = new ArrayList();

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.setting_clipboard_timeout_dialog, null);
        view.setMinimumWidth(NetworkUtils.getScreenWidth() - CommonUtils.dpToPxInt(40));
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View childView = radioGroup.getChildAt(i);
            if (childView instanceof RadioButton) {
                radioButtons.add(childView);
            }
        }
        long timeout = SettingsPreferences.getInstance().getClipTimeout();
        int[] times = context.getResources().getIntArray(R.array.clipboard_time);
        String[] descriptions = context.getResources().getStringArray(R.array.clipboard_time_des);
        int checkedId = 0;
        if (timeout != -1) {
            // Milliseconds to seconds, rounded down by integer division, e.g. 1500 becomes 1.
            timeout = timeout / 1000;
            // Skips the last entry and picks the first option at least as large as the stored
            // seconds. For example, with times 10, 30, 60 a stored 45000 ms selects index 2. If no
            // option is large enough, index 0 stays checked.
            for (int i = 0; i < times.length - 1; i++) {
                if (times[i] >= timeout) {
                    checkedId = i;
                    break;
                }
            }
        } else {
            // A stored -1 checks the last button.
            checkedId = times.length - 1;
        }
        for (int i = 0; i < radioButtons.size(); i++) {
            RadioButton radioButton = (RadioButton) radioButtons.get(i);
            radioButton.setOnClickListener(this);
            // Labels are indexed by button position, so the description array must have at least
            // as many entries as there are buttons.
            radioButton.setText(descriptions[i]);
            if (checkedId == i) {
                radioButton.setChecked(true);
            }
        }
        return view;
    }

    @Override
    public void onViewReady(Dialog dialog, View contentView) {

    }

    @Override
    public void onClick(View v) {
        // Views not in the list give -1 and are ignored.
        int indexOf = radioButtons.indexOf(v);
        if (indexOf >= 0) {
            int[] times = v.getContext().getResources().getIntArray(R.array.clipboard_time);
            // the last entry is stored as is, the others are converted to milliseconds
            if (indexOf == radioButtons.size() - 1) {
                SettingsPreferences.getInstance().setClipTimeout(times[indexOf]);
            } else {
                SettingsPreferences.getInstance().setClipTimeout(times[indexOf] * 1000);
            }
            EventBus.getDefault().post(new ConfigMarker());
            v.postDelayed(new ClipboardDismissTask(this), 200);
        }
    }
}
