/*
 * Runs the vault's image work through a static first-in-first-out list of Runnable tasks. Callers
 * add encrypt, folder-delete, preview-rebuild and decrypt-all tasks at the tail and export tasks
 * at the front, then start ImageEncryptService with cmd 1. takeNextTask pops the head and
 * remembers it as currentTask. Most entry points first change the image database through
 * AppDataManager and post EventBus events, so screens refresh before any file work runs. One
 * shared CloudImageManager receives the upload, delete and sync calls that keep the cloud copy in
 * step.
 */
package com.jb.safebox.main.imagemanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.security.ServerKeyExchange;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.EventMessages.CancelEvent;
import com.jb.safebox.EventMessages.CountEvent;
import com.jb.safebox.EventMessages.ImageLoadEvent;
import com.jb.safebox.EventMessages.RetryEvent;
import com.jb.safebox.main.imagemanager.db.ImageDataManager;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.safebox.main.imagemanager.pick.Photo;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.AppUtils;
import com.jb.utils.FileUtils;
import com.jb.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageTaskQueue {
    /**
     * Holds pending tasks in run order, with index 0 next. Each read or write of this list happens
     * in a block synchronized on it, and that lock also guards currentTask.
     */
    private static List pendingTasks = new ArrayList();
    /**
     * Holds the last task handed out by takeNextTask. It stays set after that task finishes until
     * the next call, and becomes null when the queue was empty.
     */
    private static Runnable currentTask = null;
    /**
     * Created once in the static initializer and shared by every method and task here for cloud
     * upload, delete and sync calls.
     */
    private static CloudImageManager folderStateTracker;
    /**
     * Public monitor; EncryptImageTask holds it while deleting the plaintext source.
     */
    public static Object lock = new Object();

    /**
     * Removes and returns the head task, or null when nothing is pending. The result is stored in
     * currentTask inside the list lock, so listQueuedImages sees the same task.
     */
    public static synchronized Runnable takeNextTask() {
        synchronized (pendingTasks) {
            if (pendingTasks.size() > 0) {
                currentTask = (Runnable) pendingTasks.remove(0);
            } else {
                currentTask = null;
            }
        }
        return currentTask;
    }

    static {
        folderStateTracker = new CloudImageManager();
    }

    /**
     * Acts only on event type -3, by posting a RetryEvent and triggering a cloud sync; other types
     * do nothing.
     */
    public static void onFolderStoreEvent(ImageDataManager imageDataManager, int eventType, Object... args) {
        if (eventType == -3) {
            EventBus.getDefault().post(new RetryEvent());
            runNextTask();
        }
    }

    /**
     * Moves already stored images into a folder on the calling thread without queueing anything. A
     * null folder is replaced by a new one with the unnamed-folder string, stored, announced with
     * ImageLoadEvent code 0 and sent for upload. That happens even when the image list is null or
     * empty.
     */
    public static void addImagesToFolder(List images, ImageFolder folder) {
        if (folder == null) {
            folder = new ImageFolder();
            folder.folderName = LauncherApplication.getInstance().getString(R.string.image_manage_unname_folder);
            AppDataManager.getInstance().getImageFolderManager().addFolder(folder);
            EventBus.getDefault().post(new ImageLoadEvent(folder, 0));
            folderStateTracker.uploadFolder(folder);
        }
        if (images != null && images.size() > 0) {
            ImageDataManager imageDataManager = AppDataManager.getInstance().getImageFolderManager();
            folderStateTracker.uploadImages(images, folder);
            imageDataManager.moveImages(images, folder);
            // Posted only after the database move has been made.
            EventBus.getDefault().post(new ImageLoadEvent(folder, 2));
            EventBus.getDefault().post(new CancelEvent());
        }
    }

    /**
     * Synchronized on the class, like takeNextTask and the other synchronized entry points, so
     * their inserts and queueing do not interleave. Each Photo becomes an ImageItem carrying its
     * file name, plain path and target folder; the item is inserted and gets one queued
     * EncryptImageTask. A null or empty list returns after the optional folder creation without
     * starting the service.
     */
    public synchronized static void encryptImagesToFolder(List photos, ImageFolder folder) {
        if (folder == null) {
            folder = new ImageFolder();
            folder.folderName = LauncherApplication.getInstance().getString(R.string.image_manage_unname_folder);
            AppDataManager.getInstance().getImageFolderManager().addFolder(folder);
            EventBus.getDefault().post(new ImageLoadEvent(folder, 0));
            folderStateTracker.uploadFolder(folder);
        }
        if (photos == null || photos.size() <= 0) {
            return;
        }

        CloudImageManager.sizeToastShown = true;
        for (int i = 0; i < photos.size(); i++) {
            Photo photo = (Photo) photos.get(i);
            // 输入加密队列
            File imageFile = new File(photo.getPath());
            ImageItem item = new ImageItem();
            item.name = imageFile.getName();
            item.notEncryptPath = photo.getPath();
            item.targetFolderId = folder.getId();
            // Stored now, so the task has the row id its file names are built from.
            AppDataManager.getInstance().getImageFolderManager().insert(item);
            // Each task's constructor posts CountEvent(0), so one count event goes out per photo.
            enqueueTask(new EncryptImageTask(item));

        }
        startEncryptService();
    }

    /**
     * Removes the folder's image rows and the folder row now and posts ImageLoadEvent code 1.
     * Deleting files and cloud copies is left to the queued DeleteFolderTask, which works from
     * this same ImageFolder object.
     */
    public synchronized static void deleteFolder(ImageFolder folder) {
        AppDataManager.getInstance().getImageFolderManager().removeFolderImages(folder);
        AppDataManager.getInstance().getImageFolderManager().removeFolder(folder);
        EventBus.getDefault().post(new ImageLoadEvent(folder, 1));
        enqueueTask(new DeleteFolderTask(folder));
        startEncryptService();
        StatisticsManager.getInstance().trackEvent("pic_pack_del", new String[0]);
    }

    /**
     * Runs entirely on the caller's thread. It drops the row, deletes the encrypted file and
     * preview, then asks the tracker to delete the cloud copy; the plaintext path is not touched.
     */
    public static void deleteImage(ImageItem item) {
        AppDataManager.getInstance().getImageFolderManager().removeImage(item);
        EventBus.getDefault().post(new CancelEvent());
        deleteImageFiles(item);
        folderStateTracker.deleteImageFromCloud(item);
        StatisticsManager.getInstance().trackEvent("pic_del", new String[0]);
    }

    /**
     * Deletes only the two vault files; notEncryptPath is left alone.
     */
    public static void deleteImageFiles(ImageItem item) {
        FileUtils.deleteFile(item.encryptPath);
        FileUtils.deleteFile(item.encryptPreviewPath);
    }

    /**
     * A null list returns without queueing. The export goes to index 0, so it runs before every
     * waiting task, but not before a task already taken by takeNextTask.
     */
    public synchronized static void exportImages(List imageItems, String destDir) {
        if (imageItems == null) {
            return;
        }
        enqueueTaskAt(0, new ExportImagesTask(imageItems, destDir));
        startEncryptService();
    }

    /**
     * The folder list is read now and DecryptAllTask copies it, so folders added later are not
     * covered by this task.
     */
    public synchronized static void decryptAllImages(Runnable callback) {
        List<ImageFolder> folders = (List<ImageFolder>) AppDataManager.getInstance().getImageFolderManager().getFolders();
        enqueueTask(new DecryptAllTask(folders, callback));
        startEncryptService();
    }

    /**
     * Queues an EncryptImageTask for each image whose encrypt value is 0, reading a copy of each
     * folder's image list. The service is started even when nothing was queued.
     */
    public static void encryptUnencryptedImages() {
        List<ImageFolder> folders = (List<ImageFolder>) AppDataManager.getInstance().getImageFolderManager().getFolders();
        for (int i = 0; i < folders.size(); i++) {
            ImageFolder folder = folders.get(i);
            List<ImageItem> images = new ArrayList(folder.images);
            for (int j = 0; j < images.size(); j++) {
                ImageItem image = images.get(j);
                if (image.encrypt == 0) {
                    enqueueTask(new EncryptImageTask(image));
                }
            }
        }
        startEncryptService();
    }

    /**
     * Only triggers the tracker's cloud sync; pendingTasks is not read here.
     */
    public static void runNextTask() {
        folderStateTracker.syncCloud();
    }

    public static void encryptImage(ImageItem item) {
        enqueueTask(new EncryptImageTask(item));
        startEncryptService();
    }

    /**
     * Sends every image of every folder to the tracker's uploadImage, and returns quietly when the
     * data manager is unavailable. Each image list is copied first, so the loop never walks
     * folder.images itself.
     */
    public static void updateFolderStates() {
        ImageDataManager imageDataManager = AppDataManager.getInstance().getImageFolderManager();
        if (imageDataManager == null) {
            return;
        }
        List<ImageFolder> folders = (List<ImageFolder>) imageDataManager.getFolders();
        Iterator<ImageFolder> iter = folders.iterator();
        while (iter.hasNext()) {
            ImageFolder folder = iter.next();
            List<ImageItem> images = new ArrayList<>(folder.images);
            for (ImageItem image : images) {
                folderStateTracker.uploadImage(folder, image);
            }
        }
    }

    /**
     * Queues a DeleteImageTask, whose run only writes a fresh encrypted thumbnail, and starts the
     * service.
     */
    public static void rebuildPreview(ImageItem item) {
        enqueueTask(new DeleteImageTask(item));
        startEncryptService();
    }

    /**
     * Regenerates the preview of an image that already has an encrypted file. Nothing happens when
     * encryptPath is empty or the file is gone, and the row is updated only if saving the
     * thumbnail succeeds.
     */
    static class DeleteImageTask implements Runnable {
        public ImageItem image;

        public DeleteImageTask(ImageItem image) {
            this.image = image;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(image.encryptPath)) {
                File encryptFile = new File(image.encryptPath);
                if (encryptFile.exists()) {
                    // Uses the same preview name EncryptImageTask gives, e.g. image 42 gives base
                    // path plus 42.gosafeboxpreview.
                    String previewPath = buildImagePath(image.getId()) + ".gosafeboxpreview";
                    boolean result = ImageLoader.getInstance().saveEncryptedThumbnail(image, previewPath);
                    if (result) {
                        image.encryptPreviewPath = previewPath;
                        AppDataManager.getInstance().getImageFolderManager().update(image);
                    }
                }
            }
        }
    }

    /**
     * Each entry point above that queues work calls this afterwards. Calling startService on a
     * running service delivers one more start intent carrying cmd 1.
     */
    public static void startEncryptService() {
        Intent intent = new Intent(LauncherApplication.getInstance(), ImageEncryptService.class);
        intent.putExtra("cmd", 1);
        LauncherApplication.getInstance().startService(intent);
    }

    /**
     * Appends at the tail under the list lock; it does not start the service by itself.
     */
    public static void enqueueTask(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    /**
     * The index must lie between 0 and the current size, or ArrayList.add throws
     * IndexOutOfBoundsException.
     */
    public static void enqueueTaskAt(int index, Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.add(index, task);
        }
    }

    /**
     * Acts only in debuggable builds, where it marks a sync as pending and triggers one.
     */
    public static void resumeQueue() {
        if (AppUtils.isDebuggable()) {
            CloudImageManager.pendingSync = true;
            runNextTask();
        }
    }

    /**
     * Returns the ImageItems of queued encrypt tasks in run order, with currentTask first when it
     * is one. Tasks are copied under the lock and filtered outside it; other task types add
     * nothing.
     */
    public static List listQueuedImages() {
        List tasks = new ArrayList();
        synchronized (pendingTasks) {
            if (currentTask != null) {
                tasks.add(currentTask);
            }
            tasks.addAll(pendingTasks);
        }
        List images = new ArrayList();
        for (int i = 0; i < tasks.size(); i++) {
            Runnable task = (Runnable) tasks.get(i);
            if (task instanceof EncryptImageTask) {
                images.add(((EncryptImageTask) task).image);
            }
        }
        return images;
    }

    /**
     * Builds the base path without an extension: ROOT_DIR plus the client UUID plus "/" plus the
     * id. For example, id 42 gives ROOT_DIR + uuid + "/42". Tasks then add .gosafebox for the full
     * file or .gosafeboxpreview for the thumbnail.
     */
    public static String buildImagePath(long imageId) {
        return NetworkUtils.ROOT_DIR + ServerKeyExchange.getClientUuid() + "/" + imageId;
    }

    /**
     * Encrypts one plaintext image into the vault and files it into its folder. The ImageItem row
     * must already be inserted, because getId() names the output files.
     */
    static class EncryptImageTask implements Runnable {
        private ImageItem image;

        public EncryptImageTask(ImageItem image) {
            this.image = image;
            // Posted when the task is built, before it is queued.
            EventBus.getDefault().post(new CountEvent(0));
        }

        @Override
        public void run() {
            ImageDataManager imageDataManager = AppDataManager.getInstance().getImageFolderManager();
            // With no source path the task returns at once and leaves the row unchanged.
            if (TextUtils.isEmpty(image.notEncryptPath)) {
                return;
            }

            // An image already filed (encrypted again after a decrypt-all) stays in its folder.
            if (image.folderId != 0) {
                image.targetFolderId = image.folderId;
            }
            ImageFolder folder = imageDataManager.findFolderById(image.targetFolderId);
            // The target folder no longer exists, for example because it was deleted while this
            // task waited. The row is removed and no file is written.
            if (folder == null) {
                AppDataManager.getInstance().getImageFolderManager().removeImage(image);
                EventBus.getDefault().post(new CancelEvent());
                EventBus.getDefault().post(new CountEvent(1));
                return;
            }

            // Set in memory before writing; update is only called once the value becomes 3.
            // ExportImagesTask treats 2 like 0 and copies the plain source.
            image.encrypt = 2;

            String destFileBase = buildImagePath(image.getId());
            File destFile = new File(destFileBase);
            // Creates the ROOT_DIR/uuid directory on first use.
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }

            boolean result = false;
            File srcFile = new File(image.notEncryptPath);
            String encryptPath = destFileBase + ".gosafebox";

            // The thumbnail is written only after the full encrypted file succeeds, and both paths
            // are stored only when both writes succeed.
            result = ImageLoader.saveEncryptedFile(image, encryptPath);
            if (result) {
                String previewPath = destFileBase + ".gosafeboxpreview";
                result = ImageLoader.getInstance().saveEncryptedThumbnail(image, previewPath);
                if (result) {
                    image.encryptPreviewPath = previewPath;
                    image.encryptPath = encryptPath;
                }
            }
            if (result) {
                image.encrypt = 3;
                imageDataManager.update(image);

                // With the delete-local setting on, the source is deleted under lock, its
                // MediaStore row is removed and a rescan is requested, so gallery apps stop
                // listing it.
                if (SettingsPreferences.getInstance().isDeleteLocalImage()) {
                    synchronized (lock) {
                        srcFile.delete();
                    }

                    Uri.fromFile(srcFile);
                    deleteFromMediaStore(srcFile.getPath());
                    MediaScannerConnection.scanFile(LauncherApplication.getInstance(), new String[]{srcFile.getPath()}, null, null);
                }

                // folderId is set here, so a later re-encrypt of this image after a decrypt-all
                // keeps it in this folder.
                image.folderId = image.targetFolderId;
                List<ImageItem> images = new ArrayList();
                images.add(image);
                imageDataManager.moveImages(images, folder);
                folderStateTracker.uploadImage(folder, image);
                EventBus.getDefault().post(new CancelEvent());
            } else {
                // Any write failure removes the row; the source file is kept.
                imageDataManager.removeImage(image);
            }
            // Reached on both success and failure, matching the CountEvent(0) from the
            // constructor.
            EventBus.getDefault().post(new CountEvent(1));
        }

        /**
         * Looks up the external image row whose _data equals the path and deletes it by id. Every
         * exception is swallowed, including one from a null cursor, and a returned cursor is
         * closed.
         */
        private void deleteFromMediaStore(String imagePath) {
            Cursor cursor = null;
            ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
            try {
                cursor = MediaStore.Images.Media.query(
                        contentResolver,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                "_id"
                        },
                        "_data=?",
                        new String[]{
                                imagePath
                        }, null);
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    // 获取图片ID
                    long id = cursor.getLong(0);
                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    try {
                        //删除图片
                        contentResolver.delete(deleteUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                // query failures are ignored
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Deletes each image's plaintext, encrypted and preview files and its cloud copy, then deletes
     * the cloud folder. The first exception stops the loop and is printed, leaving the remaining
     * images and the cloud folder untouched.
     */
    static class DeleteFolderTask implements Runnable {
        private ImageFolder folder;

        public DeleteFolderTask(ImageFolder folder) {
            this.folder = folder;
        }

        @Override
        public void run() {
            try {
                for (int i = 0; i < folder.images.size(); i++) {
                    ImageItem image = (ImageItem) folder.images.get(i);
                    folderStateTracker.deleteImageFromCloud(image);
                    FileUtils.deleteFile(image.notEncryptPath);
                    FileUtils.deleteFile(image.encryptPath);
                    FileUtils.deleteFile(image.encryptPreviewPath);
                }
                folderStateTracker.deleteCloudFolder(folder);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores plaintext files for locally encrypted images in the snapshot folders and resets
     * them to encrypt 0, then runs the callback.
     */
    static class DecryptAllTask implements Runnable {
        private List<ImageFolder> folders = new ArrayList<ImageFolder>();
        private Runnable callback;

        private DecryptAllTask(List<ImageFolder> folders, Runnable callback) {
            this.callback = callback;
            // A null list leaves the task with no folders, so run only calls the callback.
            if (folders != null) {
                this.folders.addAll(folders);
            }
        }

        @Override
        public void run() {
            Iterator<ImageFolder> iter = folders.iterator();
            while (iter.hasNext()) {
                ImageFolder folder = iter.next();
                for (ImageItem image : (List<ImageItem>) folder.images) {
                    // Only items at encrypt 3 with a non-empty encryptPath qualify; items with
                    // cloud value 2 are skipped and stay encrypted.
                    if (image.encrypt == 3 && image.cloud != 2 && !TextUtils.isEmpty(image.encryptPath)) {
                        File destFile = new File(image.notEncryptPath);
                        File encryptedFile = new File(image.encryptPath);
                        if (encryptedFile.exists()) {
                            if (!CryptUtil.getInstance(LauncherApplication.getInstance()).decryptFile(encryptedFile, destFile)) {
                                // A failed decrypt leaves that image's files and state unchanged
                                // and moves on to the next image.
                                continue;
                            }
                        }
                        FileUtils.deleteFile(image.encryptPreviewPath);
                        FileUtils.deleteFile(image.encryptPath);
                        // With state 0, encryptUnencryptedImages will queue this image again
                        // later.
                        image.encrypt = 0;
                        AppDataManager.getInstance().getImageFolderManager().update(image);
                    }
                }
            }
            // Runs on the thread that ran this task, even if some images failed.
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Copies vault images out to a directory as plain files. destDir is package-visible so
     * ExportPreviewCallback can queue a follow-up export to the same place.
     */
    static class ExportImagesTask implements Runnable {
        private List<ImageItem> images = new ArrayList<ImageItem>();
        String destDir;

        public ExportImagesTask(List<ImageItem> imageItems, String destDir) {
            // The list is copied, so later changes to the caller's list do not affect the export;
            // a null list would throw here, which exportImages guards against.
            images.addAll(imageItems);
            this.destDir = destDir;
        }

        @Override
        public void run() {
            File dirFile = new File(destDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            for (int i = 0; i < images.size(); i++) {
                ImageItem image = images.get(i);

                // 生成不重名的文件名
                File destFile = new File(destDir + "/" + image.name);
                // Finds a free name: if photo.jpg exists it tries 1.photo.jpg, then 2.photo.jpg,
                // and so on.
                int index = 0;
                while (destFile.exists()) {
                    index++;
                    destFile = new File(destDir + "/" + index + "." + image.name);
                }

                if (image.encrypt == 3) {
                    // A local encrypted file is decrypted directly. Otherwise an image with cloud
                    // value 2 is downloaded, and ExportPreviewCallback queues a one-image export
                    // when the bitmap arrives.
                    if (FileUtils.isFileExist(image.encryptPath)) {
                        CryptUtil.getInstance(LauncherApplication.getInstance()).decryptFile(new File(image.encryptPath), destFile);
                    } else if (image.cloud == 2 && !TextUtils.isEmpty(image.encryptCloudPath)) {
                        // 如果文件不存在，则放入异步任务中下载并继续导出
                        List<ImageLoader.ImageLoadCallback> callbacks = new ArrayList<ImageLoader.ImageLoadCallback>();
                        callbacks.add(new ExportPreviewCallback(this));
                        CloudImageManager.loadFullImage(image, callbacks);
                    }
                } else if (image.encrypt == 0 || image.encrypt == 2) {
                    // Items at 0 or 2 are copied from notEncryptPath if that file exists; other
                    // encrypt values export nothing.
                    File srcFile = new File(image.notEncryptPath);
                    if (srcFile.exists()) {
                        FileUtils.copyFile(srcFile.getPath(), destFile.getPath());
                    }
                }
                // Asks the media scanner to index the destination so galleries show it.
                MediaScannerConnection.scanFile(LauncherApplication.getInstance(), new String[]{destFile.getPath()}, null, null);
            }
        }
    }
}
