package com.cynovio.android.util;

public final class Validate {

    private Validate() {
    }

    /**
     * Throws a {@link NullPointerException} with the given message if {@code object} is null.
     */
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
