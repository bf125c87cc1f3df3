/*
 * Exercises LogStorageManager's file store for Logger objects, one file per name under
 * cynovio/logger in the app's files directory. It covers the synchronous calls and their async
 * forms, which report through callbacks. Saving creates the file, loading rebuilds the logger by
 * name and removing deletes the file. A file that is not a stored logger must make loading fail
 * with LogStorageException.
 */
package com.cynovio.android.logger.storage;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynovio.android.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class LogStorageManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LogStorageManager manager = LogStorageManager.getInstance();

    @Test
    public void savesLoadsAndRemovesLogger() throws Exception {
        File file = new File(app.getFilesDir(), "cynovio/logger/sync");
        Logger logger = new Logger("sync");
        // Nothing has been stored under this name yet, so the load gives null rather than
        // throwing.
        assertNull(manager.getLogger(app, "sync"));
        manager.saveLogger(app, "sync", logger);
        assertTrue(file.isFile());
        assertEquals("sync", manager.getLogger(app, "sync").getName());
        assertTrue(manager.removeLogger(app, "sync", logger));
        assertFalse(file.exists());
        // The file is already gone, so a second removal reports false instead of failing.
        assertFalse(manager.removeLogger(app, "sync", logger));

        // Three arbitrary bytes are not a stored logger, so the next load has to raise
        // LogStorageException.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertThrows(LogStorageException.class, () -> manager.getLogger(app, "sync"));
    }

    @Test
    public void savesLoadsAndRemovesLoggerAsync() throws Exception {
        // Each callback drops its outcome into this queue, so the test thread can wait up to five
        // seconds for each async call in turn.
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        Logger logger = new Logger("async");
        manager.saveLoggerAsync(app, "async", logger, error -> results.add(String.valueOf(error)));
        // String.valueOf turns a null error into "null", so this passes only when the save
        // reported no error.
        assertEquals("null", results.poll(5, SECONDS));
        manager.loadLoggerAsync(app, "async", (loaded, error) -> results.add(loaded.getName()));
        assertEquals("async", results.poll(5, SECONDS));
        manager.removeLoggerAsync(app, "async", logger, results::add);
        // The removal callback gets the same boolean that removeLogger returns, true here because
        // the file existed.
        assertEquals(true, results.poll(5, SECONDS));

        Files.write(new File(app.getFilesDir(), "cynovio/logger/async").toPath(), new byte[] {1, 2, 3});
        // With the corrupt file, loaded is null and the error itself is queued for the check
        // below.
        manager.loadLoggerAsync(app, "async", (loaded, error) -> results.add(loaded == null ? error : loaded));
        assertTrue(results.poll(5, SECONDS) instanceof LogStorageException);
    }
}
