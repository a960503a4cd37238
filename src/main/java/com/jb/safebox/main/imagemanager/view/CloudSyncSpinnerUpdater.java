/*
 * Pushes a syncing flag into the toolbar sync spinner and redraws it.
 */
package com.jb.safebox.main.imagemanager.view;

class CloudSyncSpinnerUpdater implements Runnable {

  final ToolbarCloudSyncingView syncView;
  final boolean syncing;

  CloudSyncSpinnerUpdater(ToolbarCloudSyncingView syncView, boolean syncing) {
    this.syncView = syncView;
    this.syncing = syncing;
  }

  @Override
  public void run() {
    syncView.syncing = syncing;
    // Wraps the angle below a full turn: 725 becomes 5.
    syncView.rotation = syncView.rotation % 360.0f;
    // This only ever turns rotating on; passing false leaves it as it was.
    syncView.rotating |= syncView.syncing;
    syncView.invalidate();
  }
}
