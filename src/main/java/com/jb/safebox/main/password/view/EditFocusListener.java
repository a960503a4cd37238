package com.jb.safebox.main.password.view;

import android.view.View;

import com.jb.safebox.R;
import com.jb.utils.view.ViewLayerManager;

/**
 * Focus Listener for closing url match list view when site name is not in focus.
 */
class EditFocusListener implements View.OnFocusChangeListener {
    final URLAccountEditView owner;

    EditFocusListener(URLAccountEditView owner) { this.owner = owner; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == false && v == owner.nameInput) {
            ViewLayerManager.getInstance().hideLayer(R.id.layer_url_match);
        }
    }
}
