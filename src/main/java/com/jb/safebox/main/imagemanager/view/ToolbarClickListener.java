/*
 * Dispatches selection-toolbar clicks by view id, which here equals a menu string resource id.
 * Decryption opens the directory picker, delete asks the manager view to confirm, and move shows
 * the folder pick layer. Ids other than these three do nothing.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Intent;
import android.view.View;

import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.DirectoryPickActivity;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.AppUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

import java.util.List;

class ToolbarClickListener implements View.OnClickListener {

  final ImageManagerView managerView;

  ToolbarClickListener(ImageManagerView managerView) {
    this.managerView = managerView;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onClick(View v) {
    ImageListAdapter adapter = (ImageListAdapter) managerView.imageGrid.getAdapter();
    // A copy of the selection is taken on every click, though only the move case uses it.
    List<ImageItem> items = adapter.getSelectedItems();
    switch (v.getId()) {
      case R.string.menu_decryption:
        Intent i = new Intent(managerView.getContext(), DirectoryPickActivity.class);
        i.putExtra("BUNDLE_REQUEST_CODE", 2);
        AppUtils.startActivitySafely(managerView.getContext(), i);
        break;
      case R.string.menu_delete:
        managerView.confirmDelete();
        break;
      case R.string.menu_move_to:
        ImageFolder folder = adapter.getFolder();
        Layer.LayerAnimationCallback callback = new Layer.LayerAnimationCallback();
        // The pick layer receives a callback holding this listener, the selection snapshot and the
        // current folder, so that folder can be filtered out of the targets.
        callback.data = new MoveTargetPickCallback(this, items, folder);
        ViewLayerManager.getInstance().showLayerWith(R.id.layer_folder_pick, callback);
        break;
    }
  }
}
