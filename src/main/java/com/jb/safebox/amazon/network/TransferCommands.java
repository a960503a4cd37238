/*
 * Builds the start intents that drive AWSTransferService: each helper sets one action and its
 * extras, and startService hands the intent to onStartCommand, which queues it until credentials
 * are ready. Names passed here are relative to the account; the service adds the user prefix.
 * syncIfEligible uses the current network and the wifi-only setting to decide whether uploads are
 * held or resumed.
 */
package com.jb.safebox.amazon.network;

import android.content.Context;
import android.content.Intent;

import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.StoragePaths;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.utils.NetworkUtils;

public class TransferCommands {

    /**
     * A plain concatenation, so the directory constant must supply any separator before name. The
     * remote key becomes userPrefix, separator, then this name.
     */
    public static void uploadToImages(Context context, String filepath, String name) {
        enqueueUpload(context, filepath, StoragePaths.IMAGES_DIR + name);
    }

    public static void uploadToImagesPreview(Context context, String filepath, String name) {
        enqueueUpload(context, filepath, StoragePaths.IMAGES_PREVIEW_DIR + name);
    }

    public static void uploadToPasswords(Context context, String filepath, String name) {
        enqueueUpload(context, filepath, StoragePaths.PASSWORD_DIR + name);
    }

    public static void uploadToConfig(Context context, String filepath, String name) {
        enqueueUpload(context, filepath, StoragePaths.CONFIG_DIR + name);
    }

    /**
     * Shared by the four upload helpers; filepath is the local file and name becomes the remote
     * key once the prefix is added.
     */
    private static void enqueueUpload(Context context, String filepath, String name) {
        Intent request = new Intent(context, AWSTransferService.class);
        request.setAction("action_upload");
        request.putExtra("extra_upload_filepath", filepath);
        request.putExtra("extra_upload_name", name);
        context.startService(request);
    }


    /**
     * file is the relative remote name and path the local file to write.
     */
    public static void enqueueDownload(Context context, String file, String path) {
        Intent request = new Intent(context, AWSTransferService.class);
        request.setAction("action_download");
        request.putExtra("extra_download_key", file);
        request.putExtra("extra_download_target", path);
        context.startService(request);
    }

    /**
     * The directory constant is the listing prefix after the user prefix, and also the request id
     * carried back in the result event.
     */
    public static void fetchImagesListing(Context context) {
        Intent intent = new Intent(context, AWSTransferService.class);
        intent.setAction("action_fetch_all_data");
        intent.putExtra("extra_fetch_dir", StoragePaths.IMAGES_DIR);
        context.startService(intent);
    }

    public static void fetchPasswordListing(Context context) {
        Intent intent = new Intent(context, AWSTransferService.class);
        intent.setAction("action_fetch_all_data");
        intent.putExtra("extra_fetch_dir", StoragePaths.PASSWORD_DIR);
        context.startService(intent);
    }

    public static void fetchConfigListing(Context context) {
        Intent intent = new Intent(context, AWSTransferService.class);
        intent.setAction("action_fetch_all_data");
        intent.putExtra("extra_fetch_dir", StoragePaths.CONFIG_DIR);
        context.startService(intent);
    }

    /**
     * file is relative; a failed delete is reported under this same name.
     */
    public static void enqueueDelete(Context context, String file) {
        Intent request = new Intent(context, AWSTransferService.class);
        request.setAction("action_delete");
        request.putExtra("extra_delete_key", file);
        context.startService(request);
    }

    /**
     * true holds the uploads that match the sync rule; false resumes them.
     */
    public static void enqueueWifiSync(Context context, boolean isOn) {
        Intent request = new Intent(context, AWSTransferService.class);
        request.setAction("action_wifi_sync");
        request.putExtra("extra_wifi_sync", isOn);
        context.startService(request);
    }

    /**
     * Both keys are relative; the service prefixes them and performs the rename as a copy followed
     * by a delete.
     */
    public static void enqueueRename(Context context, String oldKey, String newKey) {
        Intent request = new Intent(context, AWSTransferService.class);
        request.setAction("action_rename");
        request.putExtra("extra_rename_oldkey", oldKey);
        request.putExtra("extra_rename_newkey", newKey);
        context.startService(request);
    }

    /**
     * Sends nothing when no account is signed in, the wifi-only setting is off or there is no
     * network, so uploads stay as they are in those cases.
     */
    public static void syncIfEligible(final Context context) {
        if(AccountManager2.currentAccount()==null){
            return;
        }
        SettingsPreferences settingsPreferences = SettingsPreferences.getInstance();
        if (!settingsPreferences.isCloudWifiSync()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        boolean isWifi = NetworkUtils.isWifi(context);
        // Example: on mobile data isWifi is false, so true is sent and matching uploads are held;
        // back on wifi, false is sent and they resume.
        TransferCommands.enqueueWifiSync(context, !isWifi);


    }
}
