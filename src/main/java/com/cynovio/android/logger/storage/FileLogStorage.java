/*
 * Stores at most one logger per path. load returns null when no file exists, or deserializes the
 * file. save serializes over any previous file, and remove deletes the file, so a load after
 * remove returns null.
 */
package com.cynovio.android.logger.storage;

import com.cynovio.android.logger.Logger;
import com.cynovio.android.storage.LogStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a {@link Logger} serialized in the file at the given path; each save replaces the file.
 */
class FileLogStorage implements LogStorage {

    private final File file;

    FileLogStorage(String path) {
        this.file = new File(path);
    }

    @Override
    public Logger load() throws LogStorageException {
        // A missing file is the "nothing stored" case and gives null, not an exception.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A file holding some other serialized type fails this cast with ClassCastException,
            // which is not wrapped.
            return (Logger) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new LogStorageException(e);
        }
    }

    @Override
    public void save(Logger logger) throws LogStorageException {
        // FileOutputStream truncates an existing file. The parent directory must already exist, or
        // the FileNotFoundException comes back as LogStorageException.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(logger);
        } catch (IOException e) {
            throw new LogStorageException(e);
        }
    }

    @Override
    public boolean remove(Logger logger) {
        // The argument is not used: the one file at this path is deleted. Returns false when there
        // was no file or it could not be deleted.
        return file.delete();
    }
}
