/*
 * Maps one row of the "images" table to an image object and back: its folder, its plain and
 * encrypted file paths, its encryption and cloud flags, and a uuid. It creates a random uuid when
 * none is stored and builds the cloud preview address from that uuid.
 */
package com.jb.safebox.main.imagemanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jb.safebox.amazon.StoragePaths;
import com.jb.utils.db.DbEntity;

import java.util.UUID;

public class ImageItem extends DbEntity {
    public long folderId;
    public String notEncryptPath;
    public String encryptPath;
    public String encryptCloudPath;
    public String encryptPreviewPath;
    public String name;

    /**
     * Zero means not yet encrypted; ImageDataManager queues such images for encryption when it
     * loads them.
     */
    public short encrypt = 0;
    public short cloud = 0;

    /**
     * Stored in the "target_folder" column; nothing in this class reads it apart from loading and
     * saving.
     */
    public long targetFolderId;
    public String uuid;

    /**
     * Columns handed to createTableSql; they match the ones read and written below.
     */
    public static final String columns = createTableSql(
            "images","name", "not_encrypt_path", "folder_id","cloud",
            "encrypt", "encrypt_path", "encrypt_preview_path",
            "target_folder", "uuid", "encrypt_cloud_path");

    @Override
    public String getTableName() {
        return "images";
    }


    @Override
    public void readFromCursor(Cursor cursor) {
        // The base class reads its columns first; each field then comes from its named column.
        super.readFromCursor(cursor);
        notEncryptPath = readString(cursor, "not_encrypt_path");
        name = readString(cursor, "name");
        folderId = readLong(cursor, "folder_id");
        cloud = readShort(cursor, "cloud");
        encrypt = readShort(cursor, "encrypt");
        encryptPath = readString(cursor, "encrypt_path");
        encryptPreviewPath = readString(cursor, "encrypt_preview_path");
        targetFolderId = readLong(cursor, "target_folder");
        uuid = readString(cursor, "uuid");
        encryptCloudPath = readString(cursor, "encrypt_cloud_path");
    }

    @Override
    public void writeToValues(ContentValues values) {
        super.writeToValues(values);
        values.put("name", name);
        values.put("cloud", cloud);
        values.put("folder_id", folderId);
        values.put("encrypt", encrypt);
        values.put("not_encrypt_path", notEncryptPath);
        values.put("encrypt_path", encryptPath);
        values.put("encrypt_preview_path", encryptPreviewPath);
        values.put("target_folder", targetFolderId);
        values.put("uuid", uuid);
        values.put("encrypt_cloud_path", encryptCloudPath);
    }

    /**
     * Returns an empty string when no cloud path is stored; otherwise the address is the preview
     * directory followed by the uuid, not by encryptCloudPath.
     */
    public String getCloudUrl() {
        if (TextUtils.isEmpty(encryptCloudPath)) return "";
        return StoragePaths.IMAGES_PREVIEW_DIR + uuid;
    }

    /**
     * Same rule as for folders: a random UUID is created only for a null or empty uuid, and the
     * return value tells whether one was created.
     */
    public boolean ensureUuid() {
        boolean isCreated = false;
        if (TextUtils.isEmpty(uuid)) {
            isCreated = true;
            uuid = UUID.randomUUID().toString();
        }
        return isCreated;
    }
}
