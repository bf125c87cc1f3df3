/*
 * Loads, saves and removes Logger objects in per-name file storage under the app's files
 * directory, caching one FileLogStorage per logger name for reuse. All storage work runs on one
 * shared single-thread executor, so operations across all logger names run one at a time, in
 * submission order. Each operation has a blocking form, which waits on a Future and wraps failures
 * in LogStorageException. It also has an async form, which reports through a callback called on
 * the executor thread.
 */
package com.cynovio.android.logger.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.file.StorageDirectoryHelper;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.storage.LogStorage;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class LogStorageManager {

    /**
     * The first argument is the files directory path and the second is the logger name. For
     * example, /data/x/files with the name app gives /data/x/files/cynovio/logger/app.
     */
    private static final String STORAGE_PATH_FORMAT = "%1$s/cynovio/logger/%2$s";

    /**
     * The holder class delays building the singleton until getInstance first runs, and class
     * loading makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final LogStorageManager INSTANCE = new LogStorageManager();
    }

    /**
     * Keyed by logger name. Entries are added but never removed in this class, so each name keeps
     * one storage for the life of the singleton.
     */
    private final Map<String, LogStorage> storageCache;

    private final ExecutorService executor;

    private LogStorageManager() {
        this.storageCache = new ConcurrentHashMap<>();
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static LogStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Looks up the cached storage. On a miss, it first ensures the directory for the name exists,
     * then creates the file storage and caches it.
     */
    private synchronized LogStorage getOrCreateStorage(@NonNull Context context, @NonNull String loggerName) {
        LogStorage storage = storageCache.containsKey(loggerName) ? storageCache.get(loggerName) : null;

        if (storage == null) {
            StorageDirectoryHelper.ensureStorageDirectory(context, loggerName);
            storage = new FileLogStorage(buildStoragePath(context, loggerName));
            storageCache.put(loggerName, storage);
        }

        return storage;
    }

    private static String buildStoragePath(@NonNull Context context, @NonNull String loggerName) {
        return String.format(STORAGE_PATH_FORMAT, context.getFilesDir().getAbsolutePath(), loggerName);
    }

    public Logger getLogger(@NonNull Context context, @NonNull String loggerName) throws InterruptedException, LogStorageException {
        Future<Logger> future = executor.submit(new Callable<Logger>() {
            @Override
            public Logger call() throws Exception {
                LogStorage storage = getOrCreateStorage(context, loggerName);
                return storage.load();
            }
        });

        try {
            // Blocks the caller until the executor runs this task. A failure inside load arrives
            // as an ExecutionException and is rethrown wrapped in a LogStorageException.
            return future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    public interface LoggerCallback {

        void onLoaded(@Nullable Logger logger, @Nullable Exception error);
    }

    public void loadLoggerAsync(final @NonNull Context context, final @NonNull String loggerName, final LoggerCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogStorage storage = getOrCreateStorage(context, loggerName);
                    Logger logger = storage.load();
                    // This runs on the executor thread, so the callback must not call this
                    // manager's blocking methods. If it did, it would wait on a task queued behind
                    // itself and never return.
                    callback.onLoaded(logger, null);
                } catch (Exception e) {
                    callback.onLoaded(null, e);
                }
            }
        });
    }

    public void saveLogger(@NonNull final Context context, @NonNull final String loggerName, @NonNull final Logger logger) throws InterruptedException, LogStorageException {
        Future<Void> future = executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LogStorage storage = getOrCreateStorage(context, loggerName);
                storage.save(logger);
                return null;
            }
        });

        try {
            future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    public interface ErrorCallback {

        void onError(@Nullable Exception error);
    }

    public void saveLoggerAsync(final @NonNull Context context, final @NonNull String loggerName, final @NonNull Logger logger, final ErrorCallback errorCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogStorage storage = getOrCreateStorage(context, loggerName);
                    storage.save(logger);
                    // A null error signals that the save succeeded.
                    errorCallback.onError(null);
                } catch (Exception e) {
                    errorCallback.onError(e);
                }
            }
        });
    }

    /**
     * Returns whatever the storage's remove reports for this logger.
     */
    public boolean removeLogger(@NonNull Context context, @NonNull String loggerName, @NonNull Logger logger) throws InterruptedException, LogStorageException {
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LogStorage storage = getOrCreateStorage(context, loggerName);
                return storage.remove(logger);
            }
        });

        try {
            return future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    public interface BooleanCallback {

        void onResult(boolean result);
    }

    public void removeLoggerAsync(final @NonNull Context context, final @NonNull String loggerName, final @NonNull Logger logger, final BooleanCallback resultCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogStorage storage = getOrCreateStorage(context, loggerName);
                boolean result = storage.remove(logger);
                resultCallback.onResult(result);
            }
        });
    }
}
