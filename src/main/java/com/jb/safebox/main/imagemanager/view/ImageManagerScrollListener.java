/*
 * Animates the add-folder button out while the user scrolls and back in when the list settles.
 */
package com.jb.safebox.main.imagemanager.view;

import android.widget.AbsListView;

class ImageManagerScrollListener implements AbsListView.OnScrollListener {

  final ImageManagerView managerView;
  private boolean scrolling;

  ImageManagerScrollListener(ImageManagerView managerView) {
    this.managerView = managerView;
    scrolling = false;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    switch (scrollState) {
      case SCROLL_STATE_TOUCH_SCROLL:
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
    // onScroll can arrive many times during one gesture, so hiding is requested repeatedly while
    // the flag is set. Only the idle state clears the flag and shows the button again.
    if (scrolling) {
      managerView.animateAddFolderButton(false);
    }
  }
}
