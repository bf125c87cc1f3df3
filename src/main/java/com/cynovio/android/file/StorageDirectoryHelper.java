package com.cynovio.android.file;

import android.content.Context;

import java.io.File;

public final class StorageDirectoryHelper {

    private static final String LOGGER_DIRECTORY = "cynovio/logger";

    private StorageDirectoryHelper() {
    }

    /**
     * Makes the directory that holds the named logger's file, files/cynovio/logger (or below it
     * when the name has a path).
     */
    public static void ensureStorageDirectory(Context context, String loggerName) {
        File loggerFile = new File(new File(context.getFilesDir(), LOGGER_DIRECTORY), loggerName);
        loggerFile.getParentFile().mkdirs();
    }
}
