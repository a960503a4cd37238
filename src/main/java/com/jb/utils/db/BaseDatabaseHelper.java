package com.jb.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.jb.utils.TaskRunner;

/**
 * Opens the app's database file; subclasses create and upgrade the tables.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

	public BaseDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * Queues database work on the app's background thread and returns at once.
	 */
	public static void execute(Runnable task) {
		TaskRunner.execute(task);
	}
}
