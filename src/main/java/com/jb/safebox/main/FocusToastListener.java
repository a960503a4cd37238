package com.jb.safebox.main;

import android.view.View;
import android.widget.Toast;

/**
 * Shows a short toast reading "true" or "false" each time the watched view gains or loses focus,
 * using the slide bar's context.
 */
class FocusToastListener implements View.OnFocusChangeListener {
    final SlideBarView slideBar;

    FocusToastListener(SlideBarView slideBar) {
        this.slideBar = slideBar;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Toast.makeText(slideBar.getContext(), String.valueOf(hasFocus), Toast.LENGTH_SHORT).show();
    }
}
