/*
 * Returns a device identifier that is computed once and then served from PushPreferences. On the
 * first call it takes the identifier from IdentifierProvider. If the app manifest meta-data holds
 * a salt, the identifier is replaced by a name-based UUID of the value plus that salt. The result
 * is stored, so later calls return the stored value unchanged.
 */
package com.cynovio.android.deviceid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cynovio.android.IdentifierProvider;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdProvider {

    private static final String SALT_META_DATA_KEY = "com.cynovio.sdk.push.deviceId.salt";

    private static final String DEVICE_ID_TAG = "DeviceId";

    private DeviceIdProvider() {
    }

    /**
     * Class-level synchronization keeps concurrent callers of this method from interleaving the
     * read, compute and store steps.
     */
    public synchronized static String getDeviceId(Context context) {
        final PushPreferences prefs = PushPreferences.getPreferences(context);
        String deviceId = prefs.getDeviceId();
        if (deviceId == null) {
            deviceId = IdentifierProvider.getInstance().getDeviceId(context);

            // Read additional salt string from application meta-data
            String salt = readSalt(context);
            if (salt != null) {
                // For example, identifier "abc" and salt "s" give "abc-s", which is turned into a
                // type-3 UUID, so the same pair always yields the same id.
                String saltedDeviceId = deviceId + "-" + salt;
                try {
                    deviceId = UUID.nameUUIDFromBytes(saltedDeviceId.getBytes("UTF-8")).toString();
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the unsalted identifier is kept and stored below.
                    PushLog.e(DEVICE_ID_TAG, "fail to create deviceId with salt", e);
                }
            }
            prefs.putDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * Returns null when the package is not found, when there is no meta-data or when the key is
     * absent.
     */
    private static String readSalt(Context context) {
        final Context applicationContext = context.getApplicationContext();
        final ApplicationInfo app;
        try {
            app = applicationContext.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            final Bundle metaData = app.metaData;
            if (metaData == null) {
                return null;
            }
            return metaData.getString(SALT_META_DATA_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
