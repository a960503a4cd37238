/*
 * Starts multi-select from a long press on a grid image.
 */
package com.jb.safebox.main.imagemanager.view;

import android.view.View;
import android.widget.AdapterView;

import com.jb.safebox.main.imagemanager.db.ImageItem;

class ImageItemLongClickListener implements AdapterView.OnItemLongClickListener {

  final ImageManagerView managerView;

  ImageItemLongClickListener(ImageManagerView managerView) {
    this.managerView = managerView;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    ImageListAdapter adapter = (ImageListAdapter) parent.getAdapter();
    // The pressed image is marked and the toolbar refreshed only when enterSelectionMode reports
    // success. True is returned either way, so the long press counts as handled.
    if (managerView.enterSelectionMode()) {
      adapter.toggleSelection((ImageItem) parent.getItemAtPosition(position));
      managerView.updateToolbarTitle();
      managerView.updateToolbarMenu();
    }
    return true;
  }

}
