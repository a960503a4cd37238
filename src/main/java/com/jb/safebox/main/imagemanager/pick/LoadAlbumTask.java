package com.jb.safebox.main.imagemanager.pick;

import android.view.View;

/**
 * Hides the album list, shows the photo grid and refreshes the title and OK button.
 */
class LoadAlbumTask implements Runnable {
  /**
   * @param activity photo pick activity
   */
  LoadAlbumTask(PhotoPickActivity activity) {
    this.activity = activity;
  }

  /**
   * Owner activity.
   */
  final PhotoPickActivity activity;

  @Override
  public void run() {
    activity.albumList.setVisibility(View.GONE);
    activity.photoGrid.setVisibility(View.VISIBLE);
    activity.updateTitle();
    activity.updateOkButton();
    // Cleared only after the grid is visible and the title and OK button are updated.
    activity.albumLoading = false;
  }
}
