package com.jb.safebox.main.imagemanager.pick;

import java.util.List;

/**
 * Load albums from system gallery db.
 *
 * @see AlbumLoader
 */
class PhotoLoader extends AlbumLoader {
  /**
   * @param activity photo pick activity
   */
  PhotoLoader(final PhotoPickActivity activity) {
    // Replaces the activity's album list with the new result, then refreshes the album adapter so
    // the list redraws.
    super();
    this.activity = activity;
  }

  /**
   * Owner activity.
   */
  final PhotoPickActivity activity;

  @Override
  public void onAlbumsLoaded(List albums) {
    activity.albums.clear();
    activity.albums.addAll(albums);
    activity.albumAdapter.notifyDataSetChanged();
  }
}
