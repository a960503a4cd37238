package com.jb.utils.db;

/**
 * Receives the events of the data stores.
 */
public interface DataObserver {

	/**
	 * Called on the thread that changed the data; args are whatever the producer passes.
	 */
	void onDataEvent(DataProducer producer, int event, Object... args);

	/**
	 * Called once all stores have loaded.
	 */
	void onDataLoaded();
}
