/*
 * Checks how DeviceIdProvider derives its id from the base id of IdentifierProvider. With a salt
 * in the app's manifest meta-data, the result is a name-based UUID of the base id, a hyphen and
 * the salt, and later salt changes do not alter it. Without a salt, the base id comes back
 * unchanged. SDK state is reset before and after each test so no computed id carries over.
 */
package com.cynovio.android.deviceid;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.cynovio.android.IdentifierProvider;
import com.cynovio.android.IdentifierProviderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        IdentifierProviderTest.resetSdk();
    }

    @Test
    public void deviceIdIsSaltedAndKept() {
        Bundle metaData = new Bundle();
        metaData.putString("com.cynovio.sdk.push.deviceId.salt", "salt-1");
        // The salt is placed in the application's manifest meta-data, which is where the provider
        // is expected to read it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        String baseId = IdentifierProvider.getInstance().getDeviceId(app);

        String deviceId = DeviceIdProvider.getDeviceId(app);
        // For example, a base id "abc" with salt "salt-1" is hashed from the UTF-8 bytes of
        // "abc-salt-1".
        assertEquals(UUID.nameUUIDFromBytes((baseId + "-salt-1").getBytes(UTF_8)).toString(), deviceId);
        metaData.putString("com.cynovio.sdk.push.deviceId.salt", "salt-2");
        // The id is kept once computed, so switching the salt to "salt-2" must give the same value
        // as before.
        assertEquals(deviceId, DeviceIdProvider.getDeviceId(app));
    }

    @Test
    public void deviceIdIsUnsaltedWithoutSalt() {
        assertEquals(IdentifierProvider.getInstance().getDeviceId(app), DeviceIdProvider.getDeviceId(app));
    }
}
