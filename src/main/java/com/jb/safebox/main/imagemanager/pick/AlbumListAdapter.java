/*
 * Shows the owning activity's albums list as GalleryItemView rows, each with a thumbnail of the
 * album's first photo, the folder's last path segment as its name, and its photo count. Every call
 * reads activity.albums directly, so a change to that list is shown only after
 * notifyDataSetChanged.
 */
package com.jb.safebox.main.imagemanager.pick;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Load thumbnail for underlying photos.
 *
 * @see GalleryItemView
 */
class AlbumListAdapter extends BaseAdapter {
  /**
   * @param activity photo pick activity
   */
  AlbumListAdapter(final PhotoPickActivity activity) {
    super();
    this.activity = activity;
  }

  /**
   * Owner activity.
   */
  final PhotoPickActivity activity;

  public int getCount() {
    return activity.albums.size();
  }

  public Object getItem(final int i) {
    return activity.albums.get(i);
  }

  public long getItemId(final int i) {
    return i;
  }

  public View getView(final int i, final View view, final ViewGroup viewGroup) {
    View resultView = view;
    if (resultView == null) {
      // Recycled rows are reused. A new row is built only when there is none to reuse.
      resultView = new GalleryItemView(activity.getApplicationContext());
    }
    PhotoAlbum album = activity.albums.get(i);
    GalleryItemView galleryView = (GalleryItemView) resultView;
    // An album with no photos starts no image load. Otherwise photo 0 is used, which is the most
    // recently added photo because AlbumLoader queries by DATE_ADDED descending.
    if (album.photos.size() > 0) {
      ImageLoader.getInstance().displayImage("file://" + album.photos.get(0).getPath(),
              galleryView.thumbnailView, activity.displayOptions);
    }
    // For an album path "/sdcard/DCIM/Camera", the name shown is "Camera".
    galleryView.setName(new File(album.path).getName());
    galleryView.setSize(album.photos.size());
    return resultView;
  }
}
