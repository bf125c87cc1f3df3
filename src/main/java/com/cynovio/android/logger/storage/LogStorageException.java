package com.cynovio.android.logger.storage;

/**
 * A logger could not be loaded or saved; the cause tells why.
 */
public class LogStorageException extends Exception {

    public LogStorageException(Throwable cause) {
        super(cause);
    }
}
