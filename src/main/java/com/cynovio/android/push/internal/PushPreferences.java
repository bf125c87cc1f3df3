package com.cynovio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored values of the push module.
 */
public class PushPreferences {

    private static final String PREFERENCES_NAME = "com.cynovio.push.Preferences";
    private static final String DEVICE_ID_KEY = "com.cynovio.push.DeviceId";

    private final SharedPreferences preferences;

    private PushPreferences(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PushPreferences getPreferences(Context context) {
        return new PushPreferences(context);
    }

    /**
     * Null until {@link #putDeviceId(String)} has stored one.
     */
    public String getDeviceId() {
        return preferences.getString(DEVICE_ID_KEY, null);
    }

    public void putDeviceId(String deviceId) {
        preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply();
    }
}
