package com.jb.utils.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps one kind of row in memory, writes changes through to the database and tells the observer
 * about them.
 */
public abstract class DbStore implements DataProducer {

	private final BaseDatabaseHelper helper;
	private final DataObserver observer;

	public DbStore(BaseDatabaseHelper helper, DataObserver observer) {
		this.helper = helper;
		this.observer = observer;
	}

	/**
	 * Reads the store's rows; runs on the database thread.
	 */
	public abstract void load();

	/**
	 * The caller closes the database when done. That close gives back the reference taken here
	 * for the caller, so the database stays open for the other stores and threads using it.
	 */
	protected SQLiteDatabase getDatabase() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	/**
	 * Writes the row, replacing the stored one with the same id, and sets the entity's id.
	 */
	public void insert(DbEntity entity) {
		ContentValues values = new ContentValues();
		entity.writeToValues(values);
		long id = helper.getWritableDatabase().replace(entity.getTableName(), null, values);
		if (id != -1) {
			entity.setId(id);
		}
	}

	/**
	 * A row with no id yet is inserted instead.
	 */
	public void update(DbEntity entity) {
		if (entity.getId() <= 0) {
			insert(entity);
			return;
		}
		ContentValues values = new ContentValues();
		entity.writeToValues(values);
		helper.getWritableDatabase().update(entity.getTableName(), values, "_sid=?",
				new String[] {String.valueOf(entity.getId())});
	}

	public void delete(DbEntity entity) {
		helper.getWritableDatabase().delete(entity.getTableName(), "_sid=?",
				new String[] {String.valueOf(entity.getId())});
	}

	/**
	 * Passes the event to the observer, if there is one, with this store as the producer.
	 */
	protected void notifyEvent(int event, Object... args) {
		if (observer != null) {
			observer.onDataEvent(this, event, args);
		}
	}
}
