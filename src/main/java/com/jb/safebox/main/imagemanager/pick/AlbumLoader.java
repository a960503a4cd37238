package com.jb.safebox.main.imagemanager.pick;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.imagemanager.db.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Load photo albums in background, than invoke {@link #onAlbumsLoaded(java.util.List)} in UI thread.
 *
 * @see Photo
 * @see PhotoAlbum
 */
public abstract class AlbumLoader implements Runnable {
  /**
   * Load albums from media provider, just call it, no worries any other things.
   */
  public void load(final Context context) {
    this.context = context;
    // Each call starts a new thread, so the query never runs on the calling thread.
    new Thread(this).start();
  }

  @Override
  public void run() {
    List<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
    String[] projection = {MediaStore.Images.ImageColumns.DATA};
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Rows whose path equals the notEncryptPath of a queued image are left out.
        List<ImageItem> queuedImages = ImageTaskQueue.listQueuedImages();

      // A null cursor skips the loop, so an empty list is delivered.
      while (null != cursor && cursor.moveToNext()) {
        String path = cursor.getString(0);
        if (TextUtils.isEmpty(path)) {
          continue;
        }
        boolean skip=false;
          for (ImageItem item:queuedImages) {
              //非加密的相片路径
              if (path.equals(item.notEncryptPath)){
                  skip = true;
              }
          }
          if (skip){
              continue;
          }


        File file = new File(path);
        // Rows whose file no longer exists on disk are dropped.
        if (!file.exists()) {
          continue;
        }
        // Create photo item
        Photo photo = new Photo();
        photo.path = path;
        // Add photo to suitable album
        String folder = file.getParent();
        PhotoAlbum album = null;
        // Albums are keyed by the exact parent directory string, found by a linear search.
        for (PhotoAlbum each : albums) {
          if (each.path.equals(folder)) {
            album = each;
            break;
          }
        }
        if (null == album) {
          album = new PhotoAlbum();
          album.path = folder;
          albums.add(album);
        }

        album.photos.add(photo);
      }
      // Results go through LauncherApplication.post rather than calling onAlbumsLoaded on this
      // thread.
      LauncherApplication.post(new AlbumsDelivery(this, albums));
    } catch (Throwable ex) {
      // Any failure is printed and an empty list is delivered, so onAlbumsLoaded is still called.
      ex.printStackTrace();
      LauncherApplication.post(new AlbumsDelivery(this, new ArrayList<PhotoAlbum>()));
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
  }

  /**
   * After albums load in background, deliveries to UI thread.
   *
   * @param albums photo albums contain underlying photos
   */
  public abstract void onAlbumsLoaded(List albums);

  private Context context;

}
