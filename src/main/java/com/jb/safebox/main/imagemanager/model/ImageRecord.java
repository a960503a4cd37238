/*
 * Maps one row of the images table to fields for the image's name, plain path, folder, cloud and
 * encryption flags, encrypted file and preview paths, and a target folder. readFromCursor and
 * writeToValues pair each field with its column after the inherited columns are handled.
 */
package com.jb.safebox.main.imagemanager.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.jb.utils.db.DbEntity;

public class ImageRecord extends DbEntity
{
	/**
	 * Table definition built from the column names; they must match the keys read in readFromCursor
	 * and written in writeToValues.
	 */
	public static final String COLUMNS = createTableSql("images",
			"name",
			"not_encrypt_path",
			"folder_id",
			"cloud",
			"encrypt",
			"encrypt_path",
			"encrypt_preview_path",
			"target_folder");

	public String name;
	public String notEncryptPath;
	/**
	 * Matched against ImageFolderRecord ids by ImageFolderCache to file the image; moveImages
	 * rewrites it.
	 */
	public long folderId;
	public long targetFolderId;
	public short cloud = 0;
	/**
	 * Zero means not encrypted; the cache queues such images when their folder is missing.
	 */
	public short encrypt = 0;
	public String encryptPath;
	public String encryptPreviewPath;

	@Override
	public String getTableName()
	{
		return "images";
	}

	@Override
	public void readFromCursor(Cursor c)
	{
		super.readFromCursor(c);
		notEncryptPath = readString(c, "not_encrypt_path");
		name = readString(c, "name");
		folderId = readLong(c, "folder_id");
		cloud = readShort(c, "cloud");
		encrypt = readShort(c, "encrypt");
		encryptPath = readString(c, "encrypt_path");
		encryptPreviewPath = readString(c, "encrypt_preview_path");
		targetFolderId = readLong(c, "target_folder");
	}

	@Override
	public void writeToValues(ContentValues values)
	{
		super.writeToValues(values);
		values.put("name", name);
		values.put("cloud", cloud);
		values.put("folder_id", folderId);
		values.put("encrypt", encrypt);
		values.put("not_encrypt_path", notEncryptPath);
		values.put("encrypt_path", encryptPath);
		values.put("encrypt_preview_path", encryptPreviewPath);
		values.put("target_folder", targetFolderId);
	}
}
