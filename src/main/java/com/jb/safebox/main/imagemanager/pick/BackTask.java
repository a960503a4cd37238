package com.jb.safebox.main.imagemanager.pick;

/**
 * Goes back from the owner activity.
 */
class BackTask implements Runnable {
  /**
   * @param activity photo pick activity
   */
  BackTask(final PhotoPickActivity activity) {
    this.activity = activity;
  }

  /**
   * Owner activity.
   */
  final PhotoPickActivity activity;

  @Override
  public void run() {
    // Wrapped as a Runnable so going back can be posted and run later.
    activity.onBackPressed();
  }
}
