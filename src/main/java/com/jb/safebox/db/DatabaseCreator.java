/*
 * Builds a fresh database. createTables runs each table's CREATE statement taken from its entity
 * class, then inserts four default image folders. Each folder gets a type code, a display name
 * read from a string resource and a UUID, and is then written as one row of image_folder.
 */
package com.jb.safebox.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.password.db.SiteIcon;
import com.jb.safebox.main.password.db.UrlAccount;

/**
 * Creates the database tables and the default image folders.
 */
public class DatabaseCreator {

	public static void createTables(SQLiteDatabase db) {
		createSchema(db);
		insertDefaultFolders(db);
	}
	private static void insertDefaultFolders(SQLiteDatabase db) {
		insertFolder(db,103, R.string.folder_type_live);
		insertFolder(db,102, R.string.folder_type_health);
		insertFolder(db,101, R.string.folder_type_identity);
		insertFolder(db,100, R.string.folder_type_private);
	}

	public static void createSchema(SQLiteDatabase db) {
		db.execSQL(AccountEntity.ACCOUNT_COLUMNS);
		db.execSQL(com.jb.safebox.account.db.ProfileEntity.PROFILE_COLUMNS);
		db.execSQL(com.jb.safebox.main.imagemanager.db.ImageFolder.columns);
		db.execSQL(com.jb.safebox.main.imagemanager.db.ImageItem.columns);
		db.execSQL(UrlAccount.COLUMNS);
		db.execSQL(SiteIcon.COLUMNS);
	}


	/**
	 * name is a string resource id, not text; the result of db.insert, which returns -1 on
	 * failure, is not checked.
	 */
	public static void insertFolder(SQLiteDatabase db, int type, int name) {
		ImageFolder folder = new ImageFolder();
		folder.type = type;
		folder.folderName = LauncherApplication.getInstance().getString(name);
		folder.ensureUuid();
		ContentValues values = new ContentValues();
		folder.writeToValues(values);
		db.insert("image_folder", "", values);
	}
}
