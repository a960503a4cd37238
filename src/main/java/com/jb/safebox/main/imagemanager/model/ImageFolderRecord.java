/*
 * Maps one image_folder row to a folder name plus an images list; only name is stored beyond
 * inherited columns.
 */
package com.jb.safebox.main.imagemanager.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.jb.utils.db.DbEntity;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderRecord extends DbEntity
{
	public static final String FOLDER_COLUMNS = createTableSql("image_folder", "folder_name");

	public String name = "";
	/**
	 * Never read or written to the database; ImageFolderCache fills it after loading.
	 */
	public List images = new ArrayList();

	@Override
	public String getTableName()
	{
		return "image_folder";
	}

	@Override
	public void readFromCursor(Cursor c)
	{
		super.readFromCursor(c);
		name = readString(c, "folder_name");
	}

	@Override
	public void writeToValues(ContentValues values)
	{
		super.writeToValues(values);
		values.put("folder_name", name);
	}
}
