/*
 * A posted AlbumLoader result: when run, it passes the stored album list to the loader's
 * onAlbumsLoaded.
 */
package com.jb.safebox.main.imagemanager.pick;

import java.util.List;

/**
 * Deliveries photo albums to callback.
 */
class AlbumsDelivery implements Runnable {
  AlbumsDelivery(AlbumLoader loader, List albums) {
    this.loader = loader;
    this.albums = albums;
  }
  final AlbumLoader loader;
  final List albums;
  public void run() {
    loader.onAlbumsLoaded(albums);
  }
}
