package com.cynovio.android;

import android.util.Log;

/**
 * Log output of the SDK. Messages below the log level ({@link Log} priorities) are dropped.
 */
public final class CynoVioLog {

    /**
     * WARN, the level of debug mode off.
     */
    private static volatile int logLevel = Log.WARN;

    private CynoVioLog() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }
}
