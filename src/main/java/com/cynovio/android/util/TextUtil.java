package com.cynovio.android.util;

public final class TextUtil {

    private TextUtil() {
    }

    /**
     * Returns true if the text is null or has length 0.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
