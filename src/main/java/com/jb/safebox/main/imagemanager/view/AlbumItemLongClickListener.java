/*
 * Handles a long press on an album entry by doing nothing and returning false, so the list sees
 * the press as not handled.
 */
package com.jb.safebox.main.imagemanager.view;

import android.view.View;
import android.widget.AdapterView;

class AlbumItemLongClickListener implements AdapterView.OnItemLongClickListener {

  final ImageManagerView managerView;

  AlbumItemLongClickListener(ImageManagerView managerView) {
    this.managerView = managerView;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    return false;
  }

}
