package com.cynovio.android.push;

import android.util.Log;

import com.cynovio.android.CynoVioLog;

/**
 * Log output of the push module. Debug and warning messages follow the SDK log level; errors are
 * always written.
 */
public final class PushLog {

    private PushLog() {
    }

    public static void d(String tag, String msg) {
        CynoVioLog.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        CynoVioLog.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
