/*
 * Resumes the image task queue on a long press and returns true so the press counts as handled.
 */
package com.jb.safebox.main.imagemanager.view;

import android.view.View;

import com.jb.safebox.main.imagemanager.ImageTaskQueue;

class ImageManagerLongClickListener implements View.OnLongClickListener {

  final ImageManagerView managerView;

  ImageManagerLongClickListener(ImageManagerView managerView) {
    this.managerView = managerView;
  }

  @Override
  public boolean onLongClick(View v) {
    ImageTaskQueue.resumeQueue();
    return true;
  }

}
