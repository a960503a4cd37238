/*
 * Receives a folder chosen in AlbumChooseLayer, stores it as the activity's selectedFolder and
 * shows its display name in albumChooseText. A null folder shows the unnamed-folder string
 * instead.
 */
package com.jb.safebox.main.imagemanager.pick;

import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.view.AlbumChooseLayer;

/**
 * Callback for choose an album.
 */
class PickAlbumChooseListener extends AlbumChooseLayer.AlbumChooseListener {
  /**
   * @param activity photo pick activity
   */
  PickAlbumChooseListener(PhotoPickActivity activity) {
    super();
    this.activity = activity;
  }

  /**
   * Owner activity.
   */
  final PhotoPickActivity activity;

  public void onAlbumSelected(ImageFolder imageFolder) {
    activity.selectedFolder = imageFolder;
    // Checked after the assignment, so selectedFolder is null as well whenever the fallback label
    // is shown.
    if (null == activity.selectedFolder) {
      activity.albumChooseText.setText(R.string.image_manage_unname_folder);
    } else {
      activity.albumChooseText.setText(activity.selectedFolder.getDisplayName());
    }
  }
}
