/*
 * Passes a click on a settings check-box item to that item's value-change listener, together with
 * the switch's checked state read at click time. Nothing happens when no listener is set.
 */
package com.jb.safebox.settings.view;

import android.view.View;

class CheckBoxClickListener implements View.OnClickListener {
    final DeskSettingItemCheckBoxView checkBoxView;

    CheckBoxClickListener(DeskSettingItemCheckBoxView checkBoxView) {
        this.checkBoxView = checkBoxView;
    }

    @Override
    public void onClick(View v) {
        if (checkBoxView.valueChangeListener != null) {
            boolean isCheck = checkBoxView.switchView.isChecked();
            checkBoxView.valueChangeListener.onSettingValueChanged(checkBoxView, isCheck);
        }
    }
}
