package com.cynovio.android.push.notification.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationUtils {

    // Seeded with the clock, so codes of a new process do not repeat those of notifications still
    // shown from an earlier one.
    private static final AtomicInteger sequence = new AtomicInteger((int) System.currentTimeMillis());

    private NotificationUtils() {
    }

    /**
     * Returns a new request code on every call.
     */
    public static int createNewId() {
        return sequence.incrementAndGet();
    }
}
