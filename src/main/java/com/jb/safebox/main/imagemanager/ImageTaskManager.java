/*
 * Static coordinator for the image safe box's background work. Callers enqueue encrypt, import,
 * export, decrypt-all and folder-delete tasks into two FIFO lists, then ask ImageEncryptService to
 * start; takeNextTask hands tasks out, high priority first. Queue changes and takes are
 * synchronized on the class, while folder and record changes go through the image cache from
 * AppManager and UI updates are posted on the EventBus. It also builds the per-account storage
 * paths used for encrypted files.
 */
package com.jb.safebox.main.imagemanager;

import android.content.Intent;

import com.jb.safebox.DataMarker;
import com.jb.safebox.ImageChangeMarker;
import com.jb.safebox.ImageItemHolder;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.security.AccountServerSecret;
import com.jb.safebox.main.imagemanager.model.ImageFolderCache;
import com.jb.safebox.main.imagemanager.model.ImageFolderRecord;
import com.jb.safebox.main.imagemanager.model.ImageRecord;
import com.jb.safebox.database.AppManager;
import com.jb.utils.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Task manager for encrypt files. */
public class ImageTaskManager {
	private static List highPriorityTasks = new ArrayList();
	private static List lowPriorityTasks = new ArrayList();
	/** Lock held while an original file is deleted after encryption. */
	public static Object fileLock = new Object();

	/**
	 * Returns the head of the high list, else the head of the low list, else null when both are
	 * empty; synchronized so a take cannot interleave with an enqueue.
	 */
	public static synchronized Runnable takeNextTask() {
		return (highPriorityTasks.size() > 0) ? (Runnable) highPriorityTasks.remove(0) : (lowPriorityTasks
		    .size() > 0) ? (Runnable) lowPriorityTasks.remove(0) : null;
	}

	public static void onServiceEvent(ImageFolderCache cache, int event, Object... params) {
		// Only event -3 is handled; other codes and the params are ignored.
		if (event == -3) {
			// refresh list of encrypt file
			org.greenrobot.eventbus.EventBus.getDefault().post(new DataMarker());
		}
	}

	public static void addImagesToFolder(List images, ImageFolderRecord targetFolder) {
		// A null folder is replaced by a new default-named folder, added to the cache and
		// announced with ImageItemHolder code 0, before any images are moved.
		if (targetFolder == null) {
			targetFolder = new ImageFolderRecord();
			targetFolder.name = LauncherApplication.getInstance().getString(
			                                                             R.string.image_manage_unname_folder);
			AppManager.getInstance().getImageManager().addFolder(targetFolder);
			org.greenrobot.eventbus.EventBus.getDefault().post(new ImageItemHolder(targetFolder, 0));
		}

		// Null or empty images stop after the folder step; otherwise the move is announced with
		// code 2 and an ImageChangeMarker.
		if (images != null && images.size() > 0) {
			AppManager.getInstance().getImageManager().moveImages(images, targetFolder);
			org.greenrobot.eventbus.EventBus.getDefault().post(new ImageItemHolder(targetFolder, 2));
			org.greenrobot.eventbus.EventBus.getDefault().post(new ImageChangeMarker());
		}
	}

	public static synchronized void enqueueImport(List images, ImageFolderRecord targetFolder) {
		if (targetFolder == null) {
			targetFolder = new ImageFolderRecord();
			targetFolder.name = LauncherApplication.getInstance().getString(
			                                                             R.string.image_manage_unname_folder);
			AppManager.getInstance().getImageManager().addFolder(targetFolder);
			org.greenrobot.eventbus.EventBus.getDefault().post(new ImageItemHolder(targetFolder, 0));
		}

		// The default folder is still created when there is nothing to import.
		if (images == null || images.size() <= 0) {
			return;
		}
		for (int i = 0; i < images.size(); i++) {
			PhotoItem item = (PhotoItem) images.get(i);
			File f = new File(item.getPath());
			ImageRecord record = new ImageRecord();
			record.name = f.getName();
			record.notEncryptPath = item.getPath();
			record.targetFolderId = targetFolder.getId();
			// Each record is inserted before its task is queued; EncryptImageTask later builds its
			// storage path from the record id.
			AppManager.getInstance().getImageManager().insert(record);
			lowPriorityTasks.add(new EncryptImageTask(record));
		}
		startEncryptService();
	}

	public static synchronized void deleteFolder(ImageFolderRecord folder) {
		// Database removal comes first and is announced at once with code 1; the file deletion
		// runs later as a queued task.
		AppManager.getInstance().getImageManager().removeFolderImages(folder);// 从数据库中删除文件夹及其所有图片
		AppManager.getInstance().getImageManager().deleteFolder(folder);
		org.greenrobot.eventbus.EventBus.getDefault().post(new ImageItemHolder(folder, 1));

		lowPriorityTasks.add(new DeleteFilesTask(folder));// 删除文件夹下所有文件
		startEncryptService();
	}

	public static void deleteImage(ImageRecord image) {
		AppManager.getInstance().getImageManager().delete(image);
		org.greenrobot.eventbus.EventBus.getDefault().post(new ImageChangeMarker());
	}

	public static synchronized void enqueueExport(List images, String dir) {
		if (images == null) {
			return;
		}
		// Export goes to the front of the low list, ahead of pending encryptions, but still behind
		// any high-priority task.
		lowPriorityTasks.add(0, new ExportImagesTask(images, dir));
		startEncryptService();
	}

	public static synchronized void enqueueDecryptAll(Runnable callback) {
		List folders = AppManager.getInstance().getImageManager().getFolders();
		lowPriorityTasks.add(new DecryptAllTask(folders, callback));
		startEncryptService();
	}

	/**
	 * Synchronized, like the other methods that change the queues.
	 */
	public static synchronized void enqueueEncrypt(ImageRecord image) {
		lowPriorityTasks.add(new EncryptImageTask(image));
		startEncryptService();
	}

	/**
	 * Example: sid 42 gives getImageDir() + "42"; callers append a suffix such as ".gosafebox".
	 */
	public static String buildImagePath(long sid) {
		return new StringBuilder().append(ImageTaskManager.getImageDir()).append(sid).toString();
	}

	public static String getImageDir() {
		return new StringBuilder().append(DeviceInfo.rootPath).append(
		                                                              AccountServerSecret.getAccountId()).append("/")
		    .toString();
	}

	/**
	 * Start image encrypt service.
	 */
	public static void startEncryptService() {
		Intent intent = new Intent(LauncherApplication.getInstance(), ImageEncryptService.class);
		intent.putExtra("cmd", 1);
		LauncherApplication.getInstance().startService(intent);
	}

}
