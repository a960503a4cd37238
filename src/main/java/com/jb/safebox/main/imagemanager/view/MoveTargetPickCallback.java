/*
 * Folder-pick callback for moving selected images. The pick list is filtered to leave out the
 * folder the images are in. Picking a folder queues adding the images to it and ends selection
 * mode.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;

import java.util.List;

class MoveTargetPickCallback extends FolderPickLayer.FolderPickListener {

  final ToolbarClickListener callbackOwner;
  final List<ImageItem> items;
  final ImageFolder currentFolder;

  MoveTargetPickCallback(ToolbarClickListener callbackOwner, List<ImageItem> items, ImageFolder currentFolder) {
    this.callbackOwner = callbackOwner;
    this.items = items;
    this.currentFolder = currentFolder;
  }

  @Override
  public void onFolderSelected(ImageFolder folder) {
    ImageTaskQueue.addImagesToFolder(items, folder);
    callbackOwner.managerView.exitSelectionMode();
  }

  @Override
  public boolean filter(ImageFolder folder) {
    // Compares by reference, so only the exact ImageFolder object shown in the grid is excluded.
    return folder != currentFolder;
  }

}
