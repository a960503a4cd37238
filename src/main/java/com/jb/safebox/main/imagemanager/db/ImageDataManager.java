/*
 * Keeps the image folders and their images in memory, loaded from the "image_folder" and "images"
 * tables, and routes every change through DbStore's update and delete. load() reads the folders
 * first and then the images, hanging each image on the folder whose id matches its folderId, so
 * all lookups and counts afterwards search only the in-memory folder lists. Changes like moving,
 * adding or removing first fix the in-memory lists and then persist the row. Entities written
 * through update() always get a uuid first, and images not yet encrypted are handed to a
 * background task while loading.
 */
package com.jb.safebox.main.imagemanager.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jb.safebox.main.imagemanager.ImageStatReporter;
import com.jb.utils.LogUtil;
import com.jb.utils.TaskRunner;
import com.jb.utils.db.DbEntity;
import com.jb.utils.db.BaseDatabaseHelper;
import com.jb.utils.db.DataObserver;
import com.jb.utils.db.DbStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageDataManager extends DbStore {

    /**
     * Folders in the order they were loaded (highest _sid first), each owning its list of images;
     * shared state read by every lookup, count and move below.
     */
    private List folders = new ArrayList<ImageFolder>();

    public ImageDataManager(BaseDatabaseHelper dbHelper, DataObserver listener) {
        super(dbHelper, listener);
    }

    /**
     * The order is required: attachToFolder can only file an image once the folders exist, so
     * reading images first would leave every folder empty.
     */
    @Override
    public void load() {
        loadFolders();
        loadImages();
        // Event -3 tells that the store has loaded: the image views bind the data and the cloud
        // sync starts.
        notifyEvent(-3);
    }

    /**
     * Builds an ImageItem from every row of "images". An image whose folderId matches no loaded
     * folder is still queued for encryption but is not kept anywhere in memory, so later lookups
     * and counts skip it. Any error stops the loop, is printed, and the rows read so far stay
     * loaded; cursor and database are closed in either case.
     */
    private void loadImages() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDatabase();
            cursor = db.query("images", null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ImageItem image = new ImageItem();
                image.readFromCursor(cursor);
                attachToFolder(image);
                LogUtil.logDebug("load cloud= " + image.cloud);
                //处理uuid
                if (image.ensureUuid()) {
                    // Rows that had no uuid are written back once with the newly generated one, so
                    // the same uuid is seen on the next load.
                    update(image);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Reads every folder row, newest _sid first, into the folders list, writing back any folder
     * that just got a uuid; errors are printed and the folders read so far are kept.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void loadFolders() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDatabase();
            //order by id desc
            cursor = db.query("image_folder", null, null, null, null, null, "_sid DESC");
            while (cursor != null && cursor.moveToNext()) {
                ImageFolder folder = new ImageFolder();
                folder.readFromCursor(cursor);
                folders.add(folder);
                //处理uuid
                if (folder.ensureUuid()) {
                    update(folder);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Adds the image to the images list of every folder with an equal id; with no folders loaded
     * it is only queued for encryption and kept nowhere.
     */
    private void attachToFolder(ImageItem image) {
        if (image == null) return;
        // images that are not encrypted yet get encrypted, once, whether filed in a folder or not
        if (image.encrypt == 0) {
            TaskRunner.execute(new ImageItemTask(this, image));
        }
        if (folders.size() == 0) return;
        for (int i = 0; i < folders.size(); i++) {
            ImageFolder folder = (ImageFolder) folders.get(i);
            if (folder.getId() == image.folderId) {
                folder.images.add(image);
            }
        }
    }

    /**
     * Returns a copy, so callers may change the list without touching the folder order held here;
     * the folder objects themselves are shared.
     */
    public List getFolders() {
        return new ArrayList(folders);
    }

    /**
     * Flattens the images of all folders, in folder order, into a new list.
     */
    public List getAllImages() {
        List list = new ArrayList();
        List folders = getFolders();
        for (int i = 0; i < folders.size(); i++) {
            ImageFolder folder = (ImageFolder) folders.get(i);
            list.addAll(folder.images);
        }
        return list;
    }

    /**
     * Drops the folder from memory and its row from the table; its images are left untouched here.
     */
    public void removeFolder(ImageFolder folder) {
        folders.remove(folder);
        delete(folder);
    }

    /**
     * Deletes the row of each image in the folder, walking a copy of the list; the folder's own
     * images list is not changed by this method.
     */
    public void removeFolderImages(ImageFolder folder) {
        List images = new ArrayList(folder.images);
        for (int i = 0; i < images.size(); i++) {
            ImageItem image = (ImageItem) images.get(i);
            delete(image);
        }
    }

    /**
     * Takes the image out of the folder it is filed under (if that folder is loaded) and deletes
     * its row.
     */
    public void removeImage(ImageItem image) {
        final ImageFolder folder = findFolderById(image.folderId);
        if (folder != null) {
            folder.images.remove(image);
        }
        delete(image);
    }

    /**
     * Moves one image: removes it from its current folder, points folderId at the target, appends
     * it there and persists; a null image or folder does nothing.
     */
    public void moveImage(ImageItem image, ImageFolder folder) {
        if (folder == null || image == null) return;
        ImageFolder fromFolder = findFolderById(image.folderId);
        if (fromFolder != null) {
            fromFolder.images.remove(image);
        }
        image.folderId = folder.getId();
        folder.images.add(image);
        update(image);
    }

    /**
     * Adds the folder to the end of the in-memory list and writes it, which also gives it a uuid
     * if it has none.
     */
    public void addFolder(ImageFolder folder) {
        folders.add(folder);
        update(folder);
    }

    /**
     * Gives a folder or image a uuid before each write, so no row is stored without one; for other
     * entity types this only passes through to DbStore.
     */
    @Override
    public void update(DbEntity entity) {
        if (entity instanceof ImageFolder) {
            ((ImageFolder)entity).ensureUuid();
        }else if (entity instanceof ImageItem) {
            ((ImageItem)entity).ensureUuid();
        }
        super.update(entity);
    }

    /**
     * Moves each image like moveImage, but skips the append when the target already holds it, so
     * an image moved into its own folder is not listed twice; after the loop the target may be
     * reported as a filled sample album.
     */
    public void moveImages(List images, ImageFolder targetFolder) {
        for (int i = 0; i < images.size(); i++) {
            ImageItem image = (ImageItem) images.get(i);
            ImageFolder fromFolder = findFolderById(image.folderId);
            if (fromFolder != null) {
                fromFolder.images.remove(image);
            }
            image.folderId = targetFolder.getId();
            if (!targetFolder.images.contains(image)) {
                targetFolder.images.add(image);
            }
            update(image);
        }
        reportAlbumInsert(targetFolder);
    }

    /**
     * Linear search by id; returns null when no loaded folder matches.
     */
    public ImageFolder findFolderById(long folderId) {
        for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
            ImageFolder folder = (ImageFolder) iterator.next();
            if (folder.getId() == folderId) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Null or empty uuids never match and return null at once.
     */
    public ImageFolder findFolderByUuid(String folderUuid) {
        if (!TextUtils.isEmpty(folderUuid)) {
            for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
                ImageFolder folder = (ImageFolder) iterator.next();
                if (folderUuid.equals(folder.uuid)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Searches only images filed under loaded folders; returns null otherwise.
     */
    public ImageItem findImageById(long id) {
        for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
            ImageFolder folder = (ImageFolder) iterator.next();
            if (folder.images.size() == 0) continue;
            for (Iterator imageIterator = folder.images.iterator(); imageIterator.hasNext();) {
                ImageItem image = (ImageItem) imageIterator.next();
                if (image.getId() == id) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Sums the sizes of the folder lists, so only images attached to a loaded folder are counted.
     */
    public int countImages() {
        int count = 0;
        for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
            ImageFolder folder = (ImageFolder) iterator.next();
            count += folder.images.size();
        }
        return count;
    }

    /**
     * Runs only for a folder with a non-zero type that now holds images: it reports the folder
     * once, then sets type to 0 and saves it, so the report is not sent again. With type 0 a
     * folder that was not renamed shows its stored folderName instead of a preset title.
     */
    private void reportAlbumInsert(ImageFolder targetFolder) {
        if (targetFolder.type != 0 && targetFolder.images.size() > 0) {
            ImageStatReporter.reportFolderSource("sample_album_insert", targetFolder);
            targetFolder.type = 0;
            update(targetFolder);
        }
    }
}
