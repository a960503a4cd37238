/*
 * Maps one row of the "image_folder" table to a folder object and back, and holds the images
 * attached to it by ImageDataManager. It creates a random uuid when none is stored, and works out
 * the name to show from the renamed flag and the type code.
 */
package com.jb.safebox.main.imagemanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.utils.db.DbEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageFolder extends DbEntity {
    public String folderName = "";
    public String uuid = "";
    /**
     * Type codes 100 to 103 pick a preset localized title in getDisplayName; 0 or any other value
     * uses folderName.
     */
    public int type = 0;
    public int cloud = 0;
    /**
     * Non-zero means folderName is shown whatever the type.
     */
    public int renamed = 0;

    /**
     * Filled only in memory by ImageDataManager; not read from or written to any column.
     */
    public List images = new ArrayList<ImageItem>();

    /**
     * Column names passed to createTableSql, in the same set that readFromCursor and writeToValues
     * use.
     */
    public static final String columns = createTableSql(
            "image_folder", "folder_name", "uuid", "cloud","type", "renamed");

    @Override
    public String getTableName() {
        return "image_folder";
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // The base class reads its own columns first; the folder's fields follow by column name.
        super.readFromCursor(cursor);
        this.folderName = readString(cursor, "folder_name");
        this.uuid = readString(cursor, "uuid");
        this.cloud = readInt(cursor, "cloud");
        this.type = readInt(cursor, "type");
        this.renamed = readInt(cursor, "renamed");
    }

    @Override
    public void writeToValues(ContentValues values) {
        super.writeToValues(values);
        values.put("folder_name", folderName);
        values.put("uuid", uuid);
        values.put("cloud", cloud);
        values.put("type", type);
        values.put("renamed", renamed);
    }

    /**
     * Generates a random UUID only when uuid is null or empty, and returns true in that case so
     * the caller knows the row must be saved.
     */
    public boolean ensureUuid() {
        boolean isCreated = false;
        if (TextUtils.isEmpty(uuid)) {
            isCreated = true;
            uuid = UUID.randomUUID().toString();
        }
        return isCreated;
    }

    public boolean isRenamed() {
        return renamed != 0;
    }

    /**
     * A renamed folder always shows its own name. Otherwise type 100 to 103 picks the matching
     * string resource, e.g. renamed 0 and type 101 gives the identity-folder string; any other
     * type falls back to folderName.
     */
    public String getDisplayName() {
        String name;
        if (isRenamed()) {
            name = folderName;
        } else {
            switch (type) {
                case 100:
                    name = LauncherApplication.getInstance().getString(R.string.folder_type_private);
                    break;
                case 101:
                    name = LauncherApplication.getInstance().getString(R.string.folder_type_identity);
                    break;
                case 102:
                    name = LauncherApplication.getInstance().getString(R.string.folder_type_health);
                    break;
                case 103:
                    name = LauncherApplication.getInstance().getString(R.string.folder_type_live);
                    break;
                default:
                    name = folderName;
            }
        }
        return name;
    }
}
