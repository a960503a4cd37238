/*
 * Hides the add-folder button while the user scrolls a list and brings it back once scrolling
 * stops.
 */
package com.jb.safebox.main.imagemanager.view;

import android.widget.AbsListView;

class ImageManagerScrollHideListener implements AbsListView.OnScrollListener {

  final ImageManagerView managerView;
  private boolean scrolling;

  ImageManagerScrollHideListener(ImageManagerView managerView) {
    this.managerView = managerView;
    scrolling = false;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    switch (scrollState) {
      case SCROLL_STATE_TOUCH_SCROLL:
        // Only a finger drag sets the flag, and a fling keeps it, so the button stays hidden until
        // the list goes idle. Scrolling that was not started by touch never hides the button.
        scrolling = true;
        break;
      case SCROLL_STATE_FLING:
        // do nothing
        break;
      case SCROLL_STATE_IDLE:
        managerView.animateAddFolderButton(true);
        scrolling = false;
        break;
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (scrolling) {
      managerView.animateAddFolderButton(false);
    }
  }
}
