package com.jb.safebox.main.imagemanager.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jb.safebox.main.imagemanager.ImageFullscreenActivity;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.AppUtils;

class ImageItemClickListener implements AdapterView.OnItemClickListener {

  final ImageManagerView managerView;

  ImageItemClickListener(ImageManagerView managerView) {
    this.managerView = managerView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ImageListAdapter adapter = (ImageListAdapter) parent.getAdapter();
    ImageItem item = (ImageItem) parent.getItemAtPosition(position);
    // In selection mode a tap toggles the item and refreshes the title and menu. Otherwise it
    // opens the fullscreen viewer, which receives the item's own id and finds its folder from it.
    if (adapter.isSelectionMode()) {
      adapter.toggleSelection(item);
      managerView.updateToolbarTitle();
      managerView.updateToolbarMenu();
    } else {
      Intent intent = new Intent(managerView.getContext(), ImageFullscreenActivity.class);
      intent.putExtra("BUNDLE_FOLDER_ID", item.getId());
      AppUtils.startActivitySafely(managerView.getContext(), intent);
    }
  }
}
