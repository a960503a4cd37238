/*
 * Shows the activity's photos list as PhotoItemView cells. Each cell's checked mark comes from
 * whether selectedPhotos contains that photo, and its thumbnail is loaded from a file URI of the
 * photo's path with the activity's displayOptions.
 */
package com.jb.safebox.main.imagemanager.pick;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Load thumbnail for photos.
 *
 * @see PhotoItemView
 */
class PhotoGridAdapter extends BaseAdapter {
  /**
   * @param activity photo pick activity
   */
  PhotoGridAdapter(PhotoPickActivity activity) {
    super();
    this.activity = activity;
  }

  /**
   * Owner activity.
   */
  final PhotoPickActivity activity;

  public int getCount() {
    return activity.photos.size();
  }

  public Object getItem(int i) {
    return activity.photos.get(i);
  }

  public long getItemId(int i) {
    return i;
  }

  public View getView(int i, View view, ViewGroup viewGroup) {
    if (view == null) {
      view = new PhotoItemView(activity.getApplicationContext());
    }
    Photo photo = activity.photos.get(i);
    PhotoItemView photoItemView = (PhotoItemView) view;
    // Membership is tested with List.contains, so it depends on Photo's equals.
    boolean checked = activity.selectedPhotos.contains(photo);
    // Set on every bind, because a recycled cell still carries the checked state of the photo it
    // showed before.
    photoItemView.setChecked(checked);
    ImageLoader.getInstance().displayImage("file://" + photo.getPath(),
            photoItemView.thumbnail,  activity.displayOptions);
    return view;
  }
}
