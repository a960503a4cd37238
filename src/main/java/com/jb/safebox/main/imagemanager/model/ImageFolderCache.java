/*
 * Keeps an in-memory list of image folders, each holding its images, read from the image_folder
 * and images tables. load reads folders first because each image row is attached to an already
 * loaded folder by its folder id. Changes are persisted through the inherited insert, update and
 * delete. Loading errors are printed and swallowed, keeping whatever rows were read.
 */
package com.jb.safebox.main.imagemanager.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jb.utils.TaskRunner;
import com.jb.utils.db.DbStore;
import com.jb.utils.db.DataObserver;
import com.jb.utils.db.BaseDatabaseHelper;
import com.jb.utils.db.DbEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageFolderCache extends DbStore
{
	/**
	 * Holds ImageFolderRecord objects in _sid descending order after load; addFolder appends new
	 * ones at the end.
	 */
	private List folders = new ArrayList();

	public ImageFolderCache(BaseDatabaseHelper helper, DataObserver callback)
	{
		super(helper, callback);
	}

	@Override
	public void load()
	{
		loadFolders();
		loadImages();
	}

	private void loadImages()
	{
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			db = getDatabase();
			// Reads every image row unfiltered; rows whose folder is not loaded are settled in
			// addToFolder.
			c = db.query("images", null, null, null, null, null, null);
			while(c != null && c.moveToNext())
			{
				ImageRecord record = new ImageRecord();
				record.readFromCursor(c);
				addToFolder(record);
			}
		}
		catch(Throwable thr)
		{
			thr.printStackTrace();
		}
		finally
		{
			// Null checks cover a failure in getDatabase or query before either was assigned; the
			// cursor closes before the database.
			if(c != null)
			{
				c.close();
			}
			if(db != null)
			{
				db.close();
			}
		}
	}

	private void loadFolders()
	{
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			db = getDatabase();
			c = db.query("image_folder", null, null, null, null, null, "_sid DESC");
			while(c != null && c.moveToNext())
			{
				ImageFolderRecord item = new ImageFolderRecord();
				item.readFromCursor(c);
				folders.add(item);
			}
		}
		catch(Throwable thr)
		{
			thr.printStackTrace();
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
			if(db != null)
			{
				db.close();
			}
		}
	}

	/**
	 * Files the image under its folder; an unencrypted image is queued
	 * once when no loaded folder matches it.
	 */
	private void addToFolder(ImageRecord item)
	{
		if(item == null)
		{
			return;
		}
		// With no folders loaded, each image is dropped here, so not even unencrypted ones are
		// queued.
		if(folders.size() == 0)
		{
			return;
		}
		// The matching folder is looked up once, so an unencrypted image gets at most one task,
		// and only when no loaded folder matches it.
		ImageFolderRecord folder = findFolder(item.folderId);
		if(folder != null)
		{
			folder.images.add(item);
		}
		else // not encrypted version
		{
			// E.g. folder_id 7 with encrypt 0 and no folder 7 loaded is queued via
			// ImageRemoveTask; an encrypted row in that case is left out of memory.
			if(((ImageRecord) item).encrypt == 0)
			{
				TaskRunner.execute(new ImageRemoveTask(this, item));
			}
		}
	}

	/**
	 * Returns all image folders.
	 */
	public List getFolders()
	{
		// The live list is returned, so caller edits change the cache directly.
		return folders;
	}

	public void deleteFolder(ImageFolderRecord record)
	{
		folders.remove(record);
		delete(record);
	}

	public void removeFolderImages(ImageFolderRecord folder)
	{
		//remove images in the folder
		List<ImageRecord> images = new ArrayList<>(folder.images);
		for(int i = 0; i < images.size(); i++)
		{
			delete((DbEntity) images.get(i));
		}
	}

	public void deleteImage(ImageRecord record)
	{
		// A record whose folder is not loaded is still deleted from the table.
		ImageFolderRecord folder = findFolder(record.folderId);
		if(folder != null)
		{
			folder.images.remove(record);
		}
		delete((DbEntity) record);
	}

	public void addFolder(ImageFolderRecord folder)
	{
		folders.add(folder);
		insert((DbEntity) folder);
	}

	public void moveImages(List images, ImageFolderRecord targetFolder)
	{
		for(ImageRecord record : (List<ImageRecord>) images)
		{
			// Looked up by the old folderId, before it is reassigned below.
			ImageFolderRecord currentFolder = findFolder(record.folderId);
			if(currentFolder != null)
			{
				currentFolder.images.remove(record);
			}
			// folderId changes before update, so the stored row follows the move; contains
			// keeps a repeated move from adding a duplicate.
			record.folderId = targetFolder.getId();
			if(!targetFolder.images.contains(record))
			{
				targetFolder.images.add(record);
			}
			update(record);
		}
	}

	public ImageFolderRecord findFolder(long id)
	{
		for(ImageFolderRecord item : (List<ImageFolderRecord>) folders)
		{
			if(item.getId() == id)
			{
				return item;
			}
		}
		return null;
	}

	public ImageRecord findImage(long id)
	{
		for(ImageFolderRecord folder : (List<ImageFolderRecord>) folders)
		{
			if(folder.images.size() == 0)
			{
				continue;
			}
			for(Iterator it = folder.images.iterator(); it.hasNext();)
			{
				ImageRecord record = (ImageRecord) it.next();
				if(record.getId() == id)
				{
					return record;
				}
			}
		}
		return null;
	}

	public int countImages()
	{
		int len = 0;
		// E.g. folders holding 3 and 0 images give 3; unfiled images are not counted.
		for(ImageFolderRecord folder : (List<ImageFolderRecord>) folders)
		{
			len += folder.images.size();
		}
		return len;
	}
}
