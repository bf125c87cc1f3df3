/*
 * Writes one list with a plain ObjectOutputStream, then appends a second list to the same file
 * through ResetObjectOutputStream, and reads both back with a single ObjectInputStream. The
 * appended part has to parse as part of the first stream. Its back references must also resolve
 * within the appended list alone.
 */
package com.cynovio.android.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ResetObjectOutputStreamTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appendsToStreamWrittenBefore() throws Exception {
        File file = folder.newFile();
        Date first = new Date(1);
        Date second = new Date(2);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(Arrays.asList(first, first));
        }
        // Each list refers to its date twice, so the reader's handles must restart with it.
        try (ObjectOutputStream out = new ResetObjectOutputStream(new FileOutputStream(file, true))) {
            out.writeObject(Arrays.asList(second, second));
        }

        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The first list comes back equal, so the appended bytes did not disturb what was
            // written before.
            assertEquals(Arrays.asList(first, first), in.readObject());
            List<?> appended = (List<?>) in.readObject();
            assertEquals(second, appended.get(0));
            // Same instance: the second element was read as a back reference to the first, not as
            // a new copy.
            assertSame(appended.get(0), appended.get(1));
        }
    }
}
