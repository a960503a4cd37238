/*
 * Keeps local image records and folders in step with a cloud images directory. It queues uploads,
 * renames and deletes through TransferCommands, and reacts to EventBus events that report
 * listings, finished uploads and finished downloads. Given a listing's folders, syncFolders and
 * mergeSyncState add, move, rename and remove local folders and images to match the cloud. An
 * image's cloud field tracks its state: 0 not uploaded, 1 queued by uploadImage, and 2 confirmed
 * uploaded or found in a listing. Folder names travel as marker files, named after the encoded
 * folder name, under the folder's uuid directory. The static loaders download previews or full
 * images on demand, and all callbacks waiting on one item share a single download.
 */
package com.jb.safebox.main.imagemanager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jb.safebox.EventMessages.CancelEvent;
import com.jb.safebox.EventMessages.ImageLoadEvent;
import com.jb.safebox.EventMessages.ItemLongPressEvent;
import com.jb.safebox.EventMessages.ItemRenamedEvent;
import com.jb.safebox.EventMessages.PurchaseEvent;
import com.jb.safebox.EventMessages.TabSelectedEvent;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.StoragePaths;
import com.jb.safebox.amazon.UserProfileManager;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.amazon.filetree.Node;
import com.jb.safebox.amazon.filetree.RemoteFile;
import com.jb.safebox.amazon.network.TransferCommands;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.db.SafeBoxDbHelper;
import com.jb.safebox.main.imagemanager.ImageLoader.ImageLoadCallback;
import com.jb.safebox.main.imagemanager.db.ImageDataManager;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.AppUtils;
import com.jb.utils.CommonUtils;
import com.jb.utils.FileUtils;
import com.jb.utils.LogUtil;
import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudImageManager {
	/**
	 * Cached cloud totals, where -1 means not yet read, so the getters load them from preferences
	 * on first use. onEventFetch replaces them from each listing, and a successful upload adds to
	 * them.
	 */
	private long cloudImageCount = -1;
	private long cloudImageSize = -1;

	/**
	 * Limits read once in the constructor, defaulting to 0. With a count limit of 0, isOverLimit
	 * rejects an upload whenever the cloud and uploading counts sum to 0 or more.
	 */
	long cloudCountLimit = -1;
	long cloudSizeLimit = -1;

	/**
	 * Shared by all instances. isOverLimit shows its toast only while sizeToastShown is true and
	 * then clears it, so each setting of the flag gives at most one toast.
	 */
	public static boolean sizeToastShown = false;
	/**
	 * When set in a debuggable build, the next images listing deletes every listed file from the
	 * cloud instead of applying it, and the flag is then cleared.
	 */
	public static boolean pendingSync = false;
	
	
	public CloudImageManager() {
		// Registered so the @Subscribe handlers below receive listing and upload results; nothing
		// in this class unregisters it.
		EventBus.getDefault().register(this);

		cloudCountLimit = PreferenceHelper.getInstance("default_preference_file").getLong("image_cloud_storage_count_limit", 0L);
		cloudSizeLimit = PreferenceHelper.getInstance("default_preference_file").getLong("image_cloud_storage_size_limit", 0L);
	}

	public void syncCloud() {
		// Does nothing without a signed-in account. Otherwise it requests the storage profile and
		// a fresh images listing, both answered asynchronously.
		if (AccountManager2.currentAccount() != null) {
			UserProfileManager.fetchProfile(new StorageInfoCallback(this));
			TransferCommands.fetchImagesListing(LauncherApplication.getInstance());
		}
	}

	public long getCloudImageCount() {
		// Lazy load; a value already set by a listing or an upload takes precedence over the
		// stored one.
		if (cloudImageCount < 0) {
			cloudImageCount = PreferenceHelper.getInstance("default_preference_file").getLong("image_cloud_storage_count", 0L);
		}
		return this.cloudImageCount;
	}

	public long getCloudImageSize() {
		if (cloudImageSize < 0) {
			cloudImageSize = PreferenceHelper.getInstance("default_preference_file").getLong("image_cloud_storage_size", 0L);
		}
		return this.cloudImageSize;

	}

	/**
	 * Sums the encrypted file sizes of images in state 1 and skips any size that is not positive.
	 * Example: queued images of 3 MB and 2 MB, plus one whose file is gone, give 5 MB. Returns 0
	 * when the data manager is unavailable.
	 */
	public long getUploadingSize() {
		ImageDataManager dataManager = AppDataManager.getInstance().getImageFolderManager();
		List<ImageItem> images = null;
		if (dataManager == null) {
			return 0;
		}

		images = dataManager.getAllImages();
		long size = 0;
		for (ImageItem image : images) {
			if (image.cloud == 1) {
				long length = FileUtils.getFileSize(image.encryptPath);
				if (length > 0) {
					size += length;
				}
			}
		}

		return size;
	}

	/**
	 * Counts state-1 images whose encrypted file still exists. Together with getUploadingSize,
	 * this reserves room for uploads not yet reflected in the cloud totals.
	 */
	public long getUploadingCount() {
		ImageDataManager dataManager = AppDataManager.getInstance().getImageFolderManager();
		List<ImageItem> images = null;
		if (dataManager == null) {
			return 0;
		}

		images = dataManager.getAllImages();
		int count = 0;

		for (ImageItem image : images) {
			if (image.cloud == 1) {
				if (FileUtils.isFileExist(image.encryptPath)) {
					count++;
				}
			}
		}

		return count;
	}

	// 拉到云服务器的图片file列表
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventFetch(PurchaseEvent event) {
		LogUtil.logDebug("onEventFetch");
		// Only listings of the images directory apply. The root's first child is taken as the
		// images folder, and that folder's children become the folder list.
		if (StoragePaths.IMAGES_DIR.equals(event.dir)) {

			List<Node> cloudFiles = new ArrayList<Node>();
			if (event.root instanceof Folder
					&& event.root.getChildren() != null
					&& event.root.getChildren().size() > 0) {
				final Node rootFolder = event.root.getChildren()
						.get(0);

				if (rootFolder instanceof Folder) {
					cloudFiles.addAll(((Folder) rootFolder).getChildren());
				}
			}

			// Count and size cover the whole root tree and are persisted, so the getters of a
			// later instance start from them.
			if (event.root == null) {
				cloudImageCount = 0;
				cloudImageSize = 0;
			} else {
				cloudImageCount = event.root.getFileCount();
				cloudImageSize = event.root.getTotalSize();
			}
			PreferenceHelper
					.getInstance("default_preference_file")
					.putLong("image_cloud_storage_count", cloudImageCount);

			PreferenceHelper.getInstance("default_preference_file").putLong(
					"image_cloud_storage_size", cloudImageSize);

			// In a debuggable build with pendingSync set, every listed node is deleted from the
			// cloud. Otherwise the list is handed to ApplyListRunnable on the database helper's
			// executor.
			if (AppUtils.isDebuggable() && pendingSync) {
				pendingSync = false;
				for (int i = 0; i < cloudFiles.size(); i++) {
					deleteCloudItem(cloudFiles.get(i));
				}
			} else {
				SafeBoxDbHelper.execute(new ApplyListRunnable(this, cloudFiles));
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUploaded(ItemLongPressEvent event) {
		// event.title carries the uploaded local path, and position 2 marks success.
		if (!TextUtils.isEmpty(event.title)) {
			LogUtil.logDebug("onEventUploaded " + event.title);
			String title = new File(event.title).getName();
			String path = event.title;
			boolean uploadSucceeded = false;
			if (event.position == 2) {
				uploadSucceeded = true;
			} else {
				uploadSucceeded = false;
			}
			// A path not ending in .gosafebox is treated as a folder marker. A path under
			// FOLDER_CACHE_DIR is the empty file uploadFolder creates, named by the folder uuid.
			// The folder's cloud flag becomes 1 on success and 0 on failure.
			if (!path.endsWith(".gosafebox")) {
				if (path.startsWith(NetworkUtils.FOLDER_CACHE_DIR)) {
					String folderUUid = new File(event.title).getName();
					ImageFolder folder = AppDataManager.getInstance()
							.getImageFolderManager().findFolderByUuid(folderUUid);
					if (folder != null) {
						LogUtil.logDebug("uploadedFolder " + uploadSucceeded
								+ ",   " + folder.cloud);
						folder.cloud = uploadSucceeded ? 1 : 0;

						AppDataManager.getInstance().getImageFolderManager()
								.update(folder);

					}
				}

				return;
			}

			ImageDataManager dataManager = AppDataManager.getInstance()
					.getImageFolderManager();
			List<ImageItem> images = dataManager.getAllImages();

			ImageItem uploadedImage = null;
			// Matches the state-1 image whose encrypted path equals the uploaded path; an upload
			// with no such image is ignored.
			for (ImageItem image : images) {
				if (image.cloud == 1
						&& event.title.equals(image.encryptPath)) {
					uploadedImage = image;
					break;
				}
			}

			if (uploadedImage == null) {
				return;
			}

			LogUtil.logDebug("uploadedImage " + uploadSucceeded + ",  "
					+ uploadedImage.name);

			// Success moves the image to state 2. Failure returns it to 0, so uploadImage will
			// accept it again.
			uploadedImage.cloud = uploadSucceeded ? (short) 2 : (short) 0;

			dataManager.update(uploadedImage);
			if (uploadSucceeded) {
				// Only the in-memory totals grow; preferences are rewritten on the next listing.
				cloudImageCount++;
				cloudImageSize += FileUtils.getFileSize(event.title);

				// A confirmed image in a folder whose cloud flag is 0 triggers that folder's
				// marker upload.
				checkFolderEmpty(uploadedImage);
			}

		}
	}

	/**
	 * Uploads the marker of the image's folder when that folder's cloud flag is 0. Nothing happens
	 * when the data manager or the folder is missing.
	 */
	public void checkFolderEmpty(ImageItem image) {
		ImageDataManager dataManager = AppDataManager.getInstance()
				.getImageFolderManager();
		if (dataManager != null) {
			ImageFolder folder = dataManager.findFolderById(image.folderId);

			if (folder != null && folder.cloud == 0) {
				// do upload folder
				uploadFolder(folder);

			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventException(ItemRenamedEvent event) {

	}

	/**
	 * Each folder node's name is its uuid. Each child file is either a name marker, handled by
	 * applyFolderInfo, or an image whose name, after removing .gosafebox and decoding, has the
	 * form title.uuid.
	 */
	public void syncFolders(List<Node> files) {
		LogUtil.logDebug("doSync");
		List<ImageFolder> cloudFolders = new ArrayList<ImageFolder>();
		List<ImageItem> cloudImages = new ArrayList<ImageItem>();
		for (Node node : files) {
			if (node instanceof Folder) {
				Folder folder = (Folder) node;
				ImageFolder folderBean = new SyncFolderBean();
				folderBean.uuid = folder.getName();
				cloudFolders.add(folderBean);

				LogUtil.logDebug("doSync folderBean   " + folderBean.uuid);
				List<Node> children = folder.getChildren();
				if (children != null) {
					// Children are sorted before parsing, so images enter folderBean.images in
					// DateComparator's order.
					sortByDate(children);
				}
				if (children != null && children.size() > 0) {
					for (Node child : children) {
						// Children must be RemoteFile nodes; the cast throws on any other kind.
						RemoteFile file = (RemoteFile) child;

						if (!applyFolderInfo((SyncFolderBean) folderBean, file)) {
							String name = CommonUtils
									.base64DecodeString(file.getName().replace(
											".gosafebox", ""));

							// Splits at the last dot, so a decoded name beach.jpg.a1b2 gives title
							// beach.jpg and uuid a1b2. A name without a dot is skipped.
							int index = name.lastIndexOf(".");
							if (index < 0) {
								continue;
							}
							String title = name.substring(0, index);
							String uuid = name.substring(index + 1,
									name.length());
							ImageItem imageItem = new ImageItem();
							imageItem.uuid = uuid;
							imageItem.name = title;
							// The download key is kept as the cloud path, and mergeSyncState
							// compares it with the local one.
							imageItem.encryptCloudPath = file.getDownloadKey();

							// The same object goes into both lists. findFolderContaining depends
							// on this because it compares by identity.
							folderBean.images.add(imageItem);
							cloudImages.add(imageItem);
						}
					}
				}
			}
		}

		mergeSyncState(cloudFolders, cloudImages);
	}

	private static final String FOLDER_SUFFIX = ".safeboxfoldername";

	/**
	 * Returns true when the file is a name marker or has an empty name, so the caller skips it;
	 * false means an image. With several markers in one folder, the one with the latest modified
	 * date supplies the name: markers from Monday and Tuesday leave Tuesday's name.
	 */
	private boolean applyFolderInfo(SyncFolderBean folderBean, RemoteFile file) {
		String filterName = file.getName();
		boolean filtered = true;
		if (!TextUtils.isEmpty(filterName)) {
			if (filterName.endsWith(FOLDER_SUFFIX)) {
				// The text before the suffix decodes to the folder's display name.
				int index = filterName.lastIndexOf(FOLDER_SUFFIX);

				String filterFolderInfoName = CommonUtils
						.base64DecodeString(file.getName().substring(0, index));
				LogUtil.logDebug("filterFolderInfoName= "
						+ filterFolderInfoName);

				if (folderBean.modifiedDate == null
						|| folderBean.modifiedDate.before(file.getLastModified())) {
					folderBean.modifiedDate = file.getLastModified();
					folderBean.folderName = filterFolderInfoName;
				}
			} else {
				filtered = false;
			}
		}

		return filtered;

	}

	/**
	 * Applies the cloud view in four passes: create or rename folders, reconcile confirmed local
	 * images, add cloud-only images, then drop cloud folders no longer listed. The local folder
	 * and image lists are read once up front, so items added during the passes are not revisited.
	 */
	private void mergeSyncState(List<ImageFolder> cloudFolders,
			List<ImageItem> cloudImages) {
		ImageDataManager dataManager = AppDataManager.getInstance()
				.getImageFolderManager();

		List<ImageFolder> folders = dataManager.getFolders();
		List<ImageItem> images = dataManager.getAllImages();

		ImageFolder localFolder = null;
		for (ImageFolder cloudFolder : cloudFolders) {
			LogUtil.logDebug("cloudFolder= " + cloudFolder.uuid + ",  "
					+ cloudFolder.folderName);
			// find cloud folder to local
			localFolder = dataManager.findFolderByUuid(cloudFolder.uuid);

			// cloud folder not exist locally, then add a folder with empty
			// image list
			if (localFolder == null) {
				// A cloud folder unknown locally is created already marked cloud 1 and announced
				// with ImageLoadEvent code 0. Code 2 below announces a rename and code 1 a
				// removal.
				ImageFolder folder = new ImageFolder();
				folder.uuid = cloudFolder.uuid;
				folder.cloud = 1;
				folder.folderName = cloudFolder.folderName;
				dataManager.addFolder(folder);
				EventBus.getDefault().post(
						new ImageLoadEvent(folder, 0));
			} else {
				// A cloud folder listed without a name marker carries no name, so it renames nothing.
				if (localFolder.cloud == 1 && !TextUtils.isEmpty(cloudFolder.folderName)) {
					// Only folders already marked as in the cloud take the cloud name.
					if (!localFolder.folderName.equals(cloudFolder.folderName)) {
						// rename

						LogUtil.logDebug("rename folder= " + localFolder.folderName);

						localFolder.folderName = cloudFolder.folderName;

						dataManager.update(localFolder);

						EventBus.getDefault().post(
								new ImageLoadEvent(localFolder, 2));
					}
				}
			}
		}

		// apply image delete
		List<ImageItem> toDeleteList = new ArrayList<ImageItem>();
		ImageItem localImage = null;
		boolean toDelete = false;
		for (int index = 0; index < images.size(); index++) {
			localImage = images.get(index);
			// Only state-2 images are reconciled; images in state 0 or 1 are left alone in this
			// pass.
			if (localImage.cloud == 2) {
				toDelete = true;
				for (ImageItem cloudImage : cloudImages) {
					if (cloudImage.uuid.equals(localImage.uuid)) {
						toDelete = false;
						// The matched cloud image's folder comes from the listing, and the image
						// is moved if its local folder differs. toDeleteList is reused as a
						// one-item list for moveImages.
						ImageFolder destFolder = findFolderContaining(
								cloudFolders, cloudImage);
						ImageFolder folder = dataManager
								.findFolderByUuid(destFolder.uuid);
						if (folder != null
								&& folder.getId() != localImage.folderId) {

							// move
							toDeleteList.clear();
							toDeleteList.add(localImage);
							dataManager.moveImages(toDeleteList, folder);
						}

						// A differing cloud path is copied into the local record.
						if (!cloudImage.encryptCloudPath
								.equals(localImage.encryptCloudPath)) {
							// update cloudpath
							localImage.encryptCloudPath = cloudImage.encryptCloudPath;
							dataManager.update(localImage);
							toDelete = false;
						}
						break;
					}
				}

				// A confirmed image missing from the listing has its local files and database row
				// removed.
				if (toDelete) {
					// need delete.
					ImageTaskQueue.deleteImageFiles(localImage);

					// update db
					dataManager.removeImage(localImage);
				}
			}
		}

		boolean toAdd = false;
		// apply image add
		for (ImageItem cloudImage : cloudImages) {
			toAdd = true;
			// Any local image with the same uuid counts as present and is set to state 2 whatever
			// its earlier state, so a state-1 image is treated as confirmed.
			for (ImageItem existingImage : images) {
				if (cloudImage.uuid.equals(existingImage.uuid)) {
					if(existingImage.cloud != 2){
						// update db
						existingImage.cloud = 2;
						dataManager.update(existingImage);
					}

					toAdd = false;
				}
			}

			if (toAdd) {
				// An image known only in the cloud gets a record with no local file, state 2 and
				// encrypt 3, placed in the local folder whose uuid matches its listed folder.
				// loadPreview or loadFullImage can later fetch its content.
				ImageItem imageToAdd = new ImageItem();
				imageToAdd.uuid = cloudImage.uuid;
				imageToAdd.name = cloudImage.name;
				imageToAdd.cloud = 2;
				imageToAdd.encrypt = 3;
				imageToAdd.encryptCloudPath = cloudImage.encryptCloudPath;

				ImageFolder sourceFolder = findFolderContaining(cloudFolders,
						cloudImage);
				
				dataManager.moveImage(imageToAdd, dataManager.findFolderByUuid(sourceFolder.uuid));
			}
		}

		ImageItem image;
		// A cloud-marked folder survives when the listing has its uuid with a name marker.
		// Otherwise it is removed with its images only if every image is in state 2. A folder
		// holding any unconfirmed image is set back to cloud 0, so checkFolderEmpty uploads its
		// marker again after its next confirmed image.
		for (ImageFolder folder : folders) {
			if (folder.cloud == 1) {
				boolean folderLocalDeleted = true;
				for (ImageFolder cloudFolderInfo : cloudFolders) {
					if (cloudFolderInfo.uuid.equals(folder.uuid)
							&& !TextUtils.isEmpty(cloudFolderInfo.folderName)) {
						folderLocalDeleted = false;
						break;
					}
				}

				if (folderLocalDeleted) {
					for (int index = 0; index < folder.images.size(); index++) {
						image = (ImageItem) folder.images.get(index);
						LogUtil.logDebug("check unupload img= " + image.cloud);
						if (image.cloud != 2) {
							folderLocalDeleted = false;
							break;
						}
					}

					if (folderLocalDeleted) {
						dataManager.removeFolderImages(folder);

						dataManager.removeFolder(folder);
						LogUtil.logDebug("ret folder= " + folder.folderName);
						EventBus.getDefault().post(
								new ImageLoadEvent(folder, 1));
					} else {
						folder.cloud = 0;
						dataManager.update(folder);
					}
				}
			}
		}

		// Posted once all passes have run.
		EventBus.getDefault().post(new CancelEvent());
	}

	/**
	 * Compares by reference, so item must be an object syncFolders placed into a folder's images.
	 * Returns null when no folder holds it.
	 */
	private static ImageFolder findFolderContaining(List<ImageFolder> folders,
			ImageItem item) {
		for (ImageFolder cloudFolder : folders) {
			for (Object cloudItem : cloudFolder.images) {
				if (cloudItem == item) {
					return cloudFolder;
				}
			}
		}

		return null;
	}

	/**
	 * Marks the folder as not in the cloud in memory first. For type-0 folders with an account, it
	 * then uploads an empty local file named by the folder uuid to uuid/<encoded
	 * name>.safeboxfoldername. onEventUploaded sets the flag to 1 when that upload succeeds.
	 */
	public static void uploadFolder(ImageFolder folder) {
		folder.cloud = 0;

		if (AccountManager2.currentAccount() == null) {
			return;
		}

		if (folder.type == 0) {

			String path = NetworkUtils.FOLDER_CACHE_DIR + folder.uuid;
			if (!FileUtils.isFileExist(path)) {
				FileUtils.createFile(path, true);
			}

			TransferCommands.uploadToImages(LauncherApplication.getInstance(),
					path,
					folder.uuid
							+ "/"
							+ CommonUtils.base64EncodeString(folder.folderName)
							+ FOLDER_SUFFIX);
		}
	}

	/**
	 * Renames the marker so the encoded new name replaces the old one. folder.folderName must
	 * still hold the old name when this is called.
	 */
	public static void renameCloudFolder(ImageFolder folder, String newName) {
		if (folder.type == 0) {
			String oldPath = StoragePaths.IMAGES_DIR
					+ folder.uuid
					+ "/"
					+ CommonUtils.base64EncodeString(folder.folderName)
					+ FOLDER_SUFFIX;

			String newPath = StoragePaths.IMAGES_DIR
					+ folder.uuid
					+ "/"
					+ CommonUtils.base64EncodeString(newName)
					+ FOLDER_SUFFIX;

			TransferCommands.enqueueRename(LauncherApplication.getInstance(), oldPath,
					newPath);
		}
	}

	/**
	 * Deletes only the name marker, built from the folder's current name; images under the folder
	 * uuid are not touched.
	 */
	public static void deleteCloudFolder(ImageFolder folder) {
		if (folder.type == 0) {

			String path = StoragePaths.IMAGES_DIR + folder.uuid + "/"
					+ CommonUtils.base64EncodeString(folder.folderName)
					+ FOLDER_SUFFIX;
			TransferCommands.enqueueDelete(LauncherApplication.getInstance(), path);

		}
	}

	/**
	 * Starts an upload only for images with encrypt 3 in state 0, when an account exists and the
	 * limits leave room. The encrypted file goes to buildCloudPath, and any preview is uploaded
	 * keyed by the image uuid. The record is then saved in state 1 with its full cloud path, which
	 * onEventUploaded later resolves.
	 */
	public void uploadImage(ImageFolder folder, ImageItem image) {
		if (image.encrypt == 3
				&& image.cloud == 0) {
			if (AccountManager2.currentAccount() == null) {
				return;
			}

			if (isOverLimit(image)) {
				return;
			}

			String cloudPath = buildCloudPath(folder, image);

			LogUtil.logDebug("upload Image " + folder.folderName + "/"
					+ image.name + ",  cloud= " + cloudPath + ",  path= "
					+ image.encryptPath);
			TransferCommands.uploadToImages(
					LauncherApplication.getInstance(),
					image.encryptPath,
					cloudPath);

			if (!TextUtils.isEmpty(image.encryptPreviewPath)) {
				LogUtil.logDebug("upload preview " + folder.folderName + "/"
						+ image.name + ",  cloud= " + image.uuid
						+ ",  path= " + image.encryptPreviewPath);
				TransferCommands.uploadToImagesPreview(
						LauncherApplication.getInstance(),
						image.encryptPreviewPath,
						image.uuid);
			}

			image.cloud = 1;
			image.encryptCloudPath = StoragePaths.IMAGES_DIR + cloudPath;
			AppDataManager.getInstance().getImageFolderManager()
					.update(image);
		}
	}

	/**
	 * Example: folder uuid f1 with image name beach and uuid a1b2 gives f1/, then the encoded
	 * beach.a1b2, then .gosafebox. syncFolders reverses this naming.
	 */
	public final static String buildCloudPath(ImageFolder folder,
			ImageItem image) {
		String cloudPath;
		cloudPath = CommonUtils.base64EncodeString(image.name + "." + image.uuid);
		return folder.uuid + "/" + cloudPath + ".gosafebox";
	}

	/**
	 * Rejects when the file would not fit in the size left after cloud and pending uploads, or
	 * when cloud plus pending counts already reach the count limit. Example: a 100 MB limit with
	 * 80 MB stored and 15 MB pending leaves 5 MB, so a 6 MB file is rejected. With a count limit
	 * of 50, 45 stored plus 5 pending reject the next image.
	 */
	private boolean isOverLimit(ImageItem image) {
		long targetSize = 0;
		targetSize = FileUtils.getFileSize(image.encryptPath);

		long uploadingTotal = getUploadingSize();
		long uploadingCount = getUploadingCount();
		long cloudTotal = getCloudImageSize();
		long count = getCloudImageCount();

		LogUtil.logDebug("isOverSizeLimit:   limit=  " + cloudCountLimit
				+ ",  limit=  " + cloudSizeLimit);
		LogUtil.logDebug("isOverSizeLimit:   targetSize= " + targetSize);
		LogUtil.logDebug("isOverSizeLimit:   uploadingCount= "
				+ uploadingCount);
		LogUtil.logDebug("isOverSizeLimit:   uploadingSize= "
				+ uploadingTotal);
		LogUtil.logDebug("isOverSizeLimit:   cloudCount= " + count);
		LogUtil.logDebug("isOverSizeLimit:   cloudSize= " + cloudTotal);

		if (targetSize > (cloudSizeLimit - cloudTotal - uploadingTotal)) {
			LogUtil.logDebug("oversize size");
			if (sizeToastShown) {
				ToastUtils.show(R.string.cloud_image_outof_size);
				sizeToastShown = false;
			}

			return true;
		}

		if (cloudCountLimit <= (count + uploadingCount)) {
			LogUtil.logDebug("oversize count");
			if (sizeToastShown) {
				ToastUtils.show(R.string.cloud_image_outof_size);
				sizeToastShown = false;
			}


			return true;
		}

		return false;
	}

	/**
	 * Carries the newest marker date seen so far, so applyFolderInfo can keep the latest name.
	 */
	class SyncFolderBean extends ImageFolder {
		public Date modifiedDate;
	}

	/**
	 * One running loader per item; later requests join it, so one download serves every waiting
	 * callback. Entries leave the maps in deliverResult, or, for previews, when a failed preview
	 * hands over to a full download.
	 */
	private static Map previewTasks = new ConcurrentHashMap<ImageItem, PreviewImageLoader>();
	private static Map fullTasks = new ConcurrentHashMap<ImageItem, FullImageLoader>();

	/**
	 * Returns true when a download was started or joined; the bitmap then arrives through the
	 * callback. When the item is not uploaded, has no cloud path, or already has its preview file,
	 * nothing starts, false is returned and the callback is not called.
	 */
	public static boolean loadPreview(ImageItem item,
			ImageLoadCallback callback) {

		if (item.cloud != 2) {
			return false;
		}

		if (TextUtils.isEmpty(item.encryptCloudPath)
				|| (!TextUtils.isEmpty(item.encryptPreviewPath) && new File(
						item.encryptPreviewPath).exists())) {
			return false;
		}

		// Lookup and insert share a lock with deliverResult. A request therefore either joins a
		// loader before it delivers or starts a new one after it is removed.
		synchronized (previewTasks) {
			PreviewImageLoader task = (PreviewImageLoader) previewTasks
					.get(item);
			if (task == null) {
				task = new PreviewImageLoader(item, callback);
				previewTasks.put(item, task);
				task.start();
			} else {
				task.callbacks.add(callback);
			}
		}

		return true;
	}



	public static class PreviewImageLoader {
		protected List callbacks = new ArrayList<ImageLoadCallback>();
		private ImageItem image;
		private String localPath;

		public PreviewImageLoader(ImageItem item, ImageLoadCallback callback) {
			this.image = item;
			callbacks.add(callback);
		}

		/**
		 * Registers before queuing the download so the completion event, matched on localPath,
		 * reaches this loader. The preview is saved at the image's local path with a
		 * .gosafeboxpreview suffix, and any leftover file there is deleted first.
		 */
		public void start() {
			EventBus.getDefault().register(this);
			localPath = ImageTaskQueue.buildImagePath(image.getId())
					+ ".gosafeboxpreview";

			File file = new File(localPath);
			if (file.exists()) {
				file.delete();
			}

			String cloudUrl = image.getCloudUrl();
			LogUtil.logDebug("download preivew= " + cloudUrl + " >> " + localPath);
			TransferCommands.enqueueDownload(LauncherApplication.getInstance(),
					cloudUrl, localPath);
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventImageDownloaded(TabSelectedEvent event) {
			if (!TextUtils.isEmpty(event.label)) {

				if (event.label.equals(localPath)) {
					EventBus.getDefault().unregister(this);
					LogUtil.logDebug("download cloud finished= " + localPath
							+ ", preview");
					if (event.index == 2) {

						// save path to image
						image.encryptPreviewPath = localPath;
						AppDataManager.getInstance().getImageFolderManager()
								.update(image);
					
						ImageLoader.getInstance().loadThumbnail(image,
								new PreviewCallback(this), false);

					} else {
						// On failure the task leaves the table before passing its callbacks to a
						// full image download. When no download takes them, they receive null
						// here.
						synchronized (previewTasks) {
							previewTasks.remove(image);
						}
						if (!loadFullImage(image, callbacks)) {
							deliverResult(null);
						}
					}

				}
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventException(ItemRenamedEvent event) {
			LogUtil.logDebug("download preview cloud connection exception "
					+ event.name);
			if (!TextUtils.isEmpty(event.name)) {
				LogUtil.logDebug("download preview cloud connection exception "
						+ event.name);
				if (event.name.equals(image.getCloudUrl())) {
					EventBus.getDefault().unregister(this);
					LogUtil.logDebug("download preview cloud connection exception");
					deliverResult(null);
				}
			}
		}

		/**
		 * Removes the entry, then calls each callback with the bitmap (null on failure) while
		 * holding the lock, so no callback can join during delivery.
		 */
		public void deliverResult(Bitmap bitmap) {
			synchronized (previewTasks) {
				previewTasks.remove(image);

				for (Iterator iterator = callbacks.iterator(); iterator
						.hasNext();) {
					((ImageLoadCallback) iterator.next()).onImageLoaded(image,
							bitmap);
				}
			}
		}

	}

	/**
	 * Goes straight to a full image download, with the single callback as its only waiter, and
	 * returns what loadFullImage returns.
	 */
	public static boolean loadPreviewCallback(ImageItem item,
			ImageLoadCallback callback) {
		List callbacks = new ArrayList<ImageLoadCallback>();
		callbacks.add(callback);
		return loadFullImage(item, callbacks);
	}

	/**
	 * Returns false, without calling the callbacks, when the item is not in state 2, has no cloud
	 * path, or its encrypted file already exists. A request that joins a running loader adds all
	 * the given callbacks.
	 */
	public static boolean loadFullImage(ImageItem item,
			List callbacks) {
		if (item.cloud != 2) {
			return false;
		}

		if (TextUtils.isEmpty(item.encryptCloudPath)
				|| (!TextUtils.isEmpty(item.encryptPath) && new File(
						item.encryptPath).exists())) {
			return false;
		}

		synchronized (fullTasks) {
			FullImageLoader task = (FullImageLoader) fullTasks.get(item);
			if (task == null) {
				task = new FullImageLoader(item, callbacks);
				fullTasks.put(item, task);
				task.start();
			} else {
				task.callbacks.addAll(callbacks);
			}
		}

		return true;
	}

	public static class FullImageLoader {
		protected List callbacks = new ArrayList<ImageLoadCallback>();
		private ImageItem image;
		private String localPath;

		public FullImageLoader(ImageItem item, List callbacks) {
			this.image = item;
			this.callbacks.addAll(callbacks);
		}

		/**
		 * Downloads the encrypted cloud file to the image's local path with a .gosafebox suffix,
		 * after deleting any file already there.
		 */
		public void start() {
			EventBus.getDefault().register(this);
			localPath = ImageTaskQueue.buildImagePath(image.getId())
					+ ".gosafebox";

			File file = new File(localPath);
			if (file.exists()) {
				file.delete();
			}

			String cloudUrl = image.encryptCloudPath;
			LogUtil.logDebug("download cloud= " + cloudUrl + " >> " + localPath);
			TransferCommands.enqueueDownload(LauncherApplication.getInstance(),
					cloudUrl, localPath);
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventImageDownloaded(TabSelectedEvent event) {
			if (!TextUtils.isEmpty(event.label)) {

				if (event.label.equals(localPath)) {
					EventBus.getDefault().unregister(this);
					LogUtil.logDebug("download cloud finished= " + localPath
							+ ", full");
					if (event.index == 2) {

						// save path to image
						if (!localPath.equals(image.encryptPath)) {
							image.encryptPath = localPath;
							AppDataManager.getInstance()
									.getImageFolderManager()
									.update(image);

							ImageTaskQueue.rebuildPreview(image);
						}

						ImageLoader.getInstance().loadImage(image,
								new ThumbnailCallback(this),
								false);
					} else {
						deliverResult(null);
					}
				}
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventException(ItemRenamedEvent event) {
			LogUtil.logDebug("download preview cloud connection exception "
					+ event.name);
			if (!TextUtils.isEmpty(event.name)) {
				if (event.name.equals(image.encryptCloudPath)) {
					EventBus.getDefault().unregister(this);
					LogUtil.logDebug("download full cloud connection exception");
					deliverResult(null);
				}
			}
		}

		public void deliverResult(Bitmap bitmap) {
			synchronized (fullTasks) {
				fullTasks.remove(image);

				for (Iterator iterator = callbacks.iterator(); iterator
						.hasNext();) {
					((ImageLoadCallback) iterator.next()).onImageLoaded(image,
							bitmap);
				}
			}
		}

	}

	/**
	 * Only confirmed images with a cloud path are deleted. The second delete targets getCloudUrl,
	 * the address PreviewImageLoader downloads previews from.
	 */
	public static void deleteImageFromCloud(ImageItem item) {
		if (item.cloud == 2
				&& !TextUtils.isEmpty(item.encryptCloudPath)) {
			LogUtil.logDebug("delete ->  " + item.encryptCloudPath);
			TransferCommands.enqueueDelete(LauncherApplication.getInstance(),
					item.encryptCloudPath);
			LogUtil.logDebug("delete ->  "  + item.getCloudUrl());
			TransferCommands.enqueueDelete(LauncherApplication.getInstance(), item.getCloudUrl());
		}
	}

	/**
	 * Moves already uploaded images into targetFolder by queuing cloud renames that follow
	 * buildCloudPath's naming under the target uuid. Images in other states are skipped, and only
	 * the in-memory items receive the new path.
	 */
	public void uploadImages(List<ImageItem> selectedImages,
			ImageFolder targetFolder) {
		if (AccountManager2.currentAccount() == null) {
			return;
		}

		for (int i = 0; i < selectedImages.size(); i++) {
			ImageItem image = selectedImages.get(i);
			if (image.cloud == 2
					&& !TextUtils.isEmpty(image.encryptCloudPath)) {

				String filename = CommonUtils.base64EncodeString(image.name + "." + image.uuid) + ".gosafebox";
				String newPath = StoragePaths.IMAGES_DIR + targetFolder.uuid + "/" + filename;

				TransferCommands.enqueueRename(LauncherApplication.getInstance(),
						image.encryptCloudPath, newPath);

				image.encryptCloudPath = newPath;

			}
		}
	}

	public void sortByDate(List<Node> files) {
		Collections.sort(files, new DateComparator(this));
	}

	/**
	 * Recurses through folders and queues a delete for each file's download key; folder nodes
	 * themselves get no delete.
	 */
	public static void deleteCloudItem(Node node) {
		if (node instanceof RemoteFile) {
			TransferCommands.enqueueDelete(LauncherApplication.getInstance(),
					((RemoteFile) node).getDownloadKey());
		} else if (node instanceof Folder) {
			Folder f = (Folder) node;
			if (f.getChildren() != null) {
				for (int i = 0; i < f.getChildren().size(); i++) {
					deleteCloudItem(f.getChildren().get(i));
				}
			}
		}
	}
}
