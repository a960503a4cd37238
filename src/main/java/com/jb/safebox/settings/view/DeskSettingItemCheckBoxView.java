/*
 * Settings row that adds a SwitchCompat to the base item layout and turns taps on the row into
 * toggles. Tapping the row flips the switch and reports the new state to an
 * OnSettingValueChangeListener, and taps closer than 400 ms apart are ignored. The switch itself
 * gets its own CheckBoxClickListener.
 */
package com.jb.safebox.settings.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.safebox.R;
import com.jb.safebox.settings.OnSettingValueChangeListener;

/**
 * Settings item view with a switch.
 */
public class DeskSettingItemCheckBoxView extends DeskSettingItemView {

    SwitchCompat switchView;
    OnSettingValueChangeListener valueChangeListener;
    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first click always
     * passes.
     */
    private long lastClickTime;
    private Context context;

    public DeskSettingItemCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        context.obtainStyledAttributes(attrs,
                R.styleable.DeskSettingItemView).recycle();
        // Runs after the superclass constructor has inflated the item layout, which is where
        // checkbox_layout is looked up.
        setupSwitch();
        this.setOnClickListener(this);
        bindSwitchClick();
    }

    public void setupSwitch() {
        int width = (int) getResources().getDimension(
                R.dimen.desk_setting_checkbox_button_width);

        Resources res = getResources();
        res.getColor(R.color.float_panel_checkbox_off_color);
        BitmapFactory.decodeResource(res, R.drawable.switcher_on);
        this.getResources().getDrawable(R.drawable.switcher_on);
        this.getResources().getDrawable(R.drawable.switcher_off);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Found among the children inflated by DeskSettingItemView; the new switch is appended to
        // it at wrap-content size.
        LinearLayout layout = (LinearLayout) findViewById(R.id.checkbox_layout);

        switchView = new SwitchCompat(context);
        layout.addView(switchView, params);
    }

    public void bindSwitchClick() {
        if (switchView != null) {
            switchView.setOnClickListener(new CheckBoxClickListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        // Example: for clicks at 1000, 1300 and 1450 ms, the second is dropped (300 < 400). The
        // third passes because the gap is measured from the last accepted click, 1000.
        long current = System.currentTimeMillis();
        // ignore clicks closer than 400 ms to the last handled one
        if ((current - lastClickTime) >= 400L) {
            lastClickTime = current;
            boolean isChecked = switchView.isChecked();
            switchView.setChecked(!isChecked);
            if (valueChangeListener != null) {
                // The listener receives the value the switch was just set to, which is the inverse
                // of its prior state.
                valueChangeListener.onSettingValueChanged(this, !isChecked);
            }
        }
    }

    /**
     * Sets the state without calling valueChangeListener, unlike onClick.
     */
    public void setIsCheck(boolean isCheck) {
        switchView.setChecked(isCheck);
    }

    /**
     * Returns false when no switch has been created.
     */
    public boolean getIsCheck() {
        if (switchView == null) {
            return false;
        }
        return switchView.isChecked();
    }

    public void setOnValueChangeListener(OnSettingValueChangeListener listener) {
        valueChangeListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The superclass recolours the title for the new state; the switch is then enabled or
        // disabled to match.
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }
}
