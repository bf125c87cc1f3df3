/*
 * Robolectric tests of IdentifierProvider: how the device id comes from ANDROID_ID or is made
 * random, that device and installation ids survive a simulated restart, and when the launch id is
 * created and a launch report is sent to a stub backend. resetSdk, also used by CynoVioSdkTest,
 * wipes in-memory state through reflection but leaves stored values, which is how a reset plays
 * the role of a new app run.
 */
package com.cynovio.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.cynovio.android.application.ActivityLifecycleTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IdentifierProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        resetSdk();
    }

    /**
     * Clears the SDK's static state, which Robolectric keeps between tests; stored values stay.
     */
    public static void resetSdk() throws Exception {
        // Turns debug mode off first so a test that enabled it doesn't leave verbose logging for
        // the next.
        CynoVioSdk.setDebugMode(false);
        ReflectionHelpers.setStaticField(CynoVioSdk.class, "initialized", false);
        ReflectionHelpers.setStaticField(ActivityLifecycleTracker.class, "application", null);
        ReflectionHelpers.setStaticField(ActivityLifecycleTracker.class, "createdActivityCount", 0);
        // Each non-static, non-final field of the singleton is nulled, except any of type
        // ServiceZone, which keeps its value.
        for (Field field : IdentifierProvider.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() != ServiceZone.class) {
                // setAccessible lets the write go through whatever the field's access modifier.
                field.setAccessible(true);
                field.set(IdentifierProvider.getInstance(), null);
            }
        }
    }

    @Test
    public void idsAreDerivedAndKept() throws Exception {
        IdentifierProvider provider = IdentifierProvider.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String deviceId = provider.getDeviceId(app);
        // The device id is the name-based UUID of the ANDROID_ID's UTF-8 bytes, so the same
        // ANDROID_ID always gives the same id.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes(UTF_8)).toString(), deviceId);
        String installationId = provider.getInstallationId(app);

        // Another run of the app: only the stored ids are left.
        resetSdk();
        // A different ANDROID_ID after the reset proves the stored id is returned rather than
        // derived again.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        assertEquals(deviceId, provider.getDeviceId(app));
        assertEquals(installationId, provider.getInstallationId(app));
    }

    @Test
    public void deviceIdIsRandomWithoutAndroidId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // An empty ANDROID_ID gives a random, version 4 UUID instead of a derived one.
        assertEquals(4, UUID.fromString(IdentifierProvider.getInstance().getDeviceId(app)).version());
    }

    @Test
    public void firstActivitySetsLaunchIdAndNotifiesLaunch() throws Exception {
        IdentifierProvider provider = IdentifierProvider.getInstance();
        // The app: the process start (the application) starts the tracking, and the first screen
        // initializes the SDK from its onCreate, so the launch id is made at once.
        app.onCreate();
        Robolectric.buildActivity(Activity.class).create();
        CynoVioSdk.initialize(app);
        String launchId = provider.getLaunchId();
        assertNotNull(launchId);
        // A later activity in the same run keeps the launch id unchanged.
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(launchId, provider.getLaunchId());

        // Initialized before any activity: the first activity makes the launch id and notifies it.
        resetSdk();
        BackendServer server = BackendServer.start();
        Bundle metaData = new Bundle();
        metaData.putString("com.toast.sdk.ToastProjectId", "project-1");
        // Puts the project id into the app's meta-data through Robolectric's package info, where
        // the SDK reads it at initialize.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        CynoVioSdk.initialize(app);
        CynoVioSdk.setOptionalPolicies(Collections.singletonList("policy-1"));
        // Initialized but with no activity yet, there is no launch id.
        assertNull(provider.getLaunchId());
        Robolectric.buildActivity(Activity.class).create();
        launchId = provider.getLaunchId();
        assertNotNull(launchId);

        List<String> bodies = server.requests("/indicator/v1/collect");
        // The report arrives asynchronously, so this polls up to 100 times at 100 ms, about 10
        // seconds, stopping once a body is there.
        for (int i = 0; i < 100 && bodies.isEmpty(); i++) {
            Thread.sleep(100);
            bodies = server.requests("/indicator/v1/collect");
        }
        // Exactly one report, whose JSON carries the project id, launch id, device id and the
        // policies set before the activity started.
        assertEquals(1, bodies.size());
        JSONObject launch = new JSONObject(bodies.get(0));
        assertEquals("project-1", launch.getString("projectId"));
        assertEquals(launchId, launch.getString("launchId"));
        assertEquals(provider.getDeviceId(app), launch.getString("deviceId"));
        assertEquals("policy-1", launch.getJSONArray("optionalPolicies").getString(0));
    }
}
