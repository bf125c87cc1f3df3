package com.cynovio.android.logger;

import java.io.Serializable;

/**
 * A named logger; serializable so a {@link com.cynovio.android.storage.LogStorage} can keep it.
 */
public class Logger implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public Logger(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
