/*
 * Lets the keyboard submit a folder rename by clicking the layer's OK button.
 */
package com.jb.safebox.main.imagemanager.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jb.safebox.R;

class RenameEditorActionListener implements TextView.OnEditorActionListener {

  private final ImageFolderRenameLayer layer;

  RenameEditorActionListener(ImageFolderRenameLayer layer) {
    this.layer = layer;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // IME actions can arrive with a null event, hence the null check. Either GO or Enter reuses
    // the OK button's path and consumes the action.
    if (actionId == EditorInfo.IME_ACTION_GO || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      layer.findViewById(R.id.ok).performClick();
      return true;
    }
    return false;
  }
}
