package com.cynovio.android.storage;

import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.storage.LogStorageException;

/**
 * Keeps one {@link Logger}.
 */
public interface LogStorage {

    /**
     * Returns the stored logger, or null if none is stored.
     */
    Logger load() throws LogStorageException;

    void save(Logger logger) throws LogStorageException;

    /**
     * Returns whether a stored logger was removed.
     */
    boolean remove(Logger logger);
}
