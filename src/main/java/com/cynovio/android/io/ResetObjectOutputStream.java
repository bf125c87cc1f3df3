package com.cynovio.android.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * {@link ObjectOutputStream} that writes no stream header and resets its handle table instead.
 */
public class ResetObjectOutputStream extends ObjectOutputStream {
    public ResetObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        reset();
    }
}
