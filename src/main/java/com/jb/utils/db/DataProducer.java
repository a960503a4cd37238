package com.jb.utils.db;

/**
 * A source of data events. Observers tell sources apart by identity.
 */
public interface DataProducer {
}
