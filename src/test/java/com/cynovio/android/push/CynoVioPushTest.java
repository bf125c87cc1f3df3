/*
 * Tests push token registration against the local backend stub in two cases. The first is the
 * intro screen when FCM cannot supply a token. The second is CynoVioPush.registerToken when FCM
 * already holds a stored token. Before and after each test, the SDK identifier state,
 * CynoVioPush's static configuration, Firebase's app instances and FCM's token store are cleared,
 * because each outlives a single test. Async work is awaited with BackgroundWork.await, which
 * pumps the main looper until a condition holds or ten seconds pass.
 */
package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cynovio.android.IdentifierProviderTest;
import com.cynovio.android.deviceid.DeviceIdProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sydeno.app.kunglin.BackgroundWork;
import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.activities.IntroActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CynoVioPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        IdentifierProviderTest.resetSdk();
        // Drops the configuration set by initialize, so each test starts uninitialized.
        ReflectionHelpers.setStaticField(CynoVioPush.class, "configuration", null);
        // Firebase keeps its app and FCM's token store, bound to an earlier test's context.
        FirebaseApp.clearInstancesForTest();
        // The store is emptied before its cached instance is dropped, so the next getStore call
        // builds a fresh store for the current context.
        ReflectionHelpers.callInstanceMethod(fcmStore(), "deleteAll");
        ReflectionHelpers.callStaticMethod(FirebaseMessaging.class, "clearStoreForTest");
    }

    private Object fcmStore() {
        // getStore is not public, so it is reached reflectively with the application as its
        // Context argument.
        return ReflectionHelpers.callStaticMethod(FirebaseMessaging.class, "getStore", ClassParameter.from(Context.class, app));
    }

    @Test
    public void introRegistersTokenAndGoesOnWhenFcmFails() throws Exception {
        BackendServer.start();
        // setup takes the activity through create, start and resume, which is where its token
        // request starts.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // No Google Play services here: the token request fails, and the callback says so promptly.
        idleUntil(() -> ShadowLog.getLogsForTag("appdebug").stream().anyMatch(log -> log.msg.equals("토근 등록 실패")));
        // The SDK's own log shows the failure came from the FCM token request.
        assertTrue(ShadowLog.getLogsForTag("CynoVioPush").stream().anyMatch(log -> log.msg.equals("Failed to get the FCM token")));
        // Despite the failure, the intro stays open and goes on with its flow.
        assertFalse(intro.isFinishing());
    }

    @Test
    public void tokenFromFcmIsSentToPushServer() throws Exception {
        BackendServer server = BackendServer.start();
        // "FCM" is expected back as pushType in the request body, and "app-key-1" as the app key
        // in the request path.
        CynoVioPush.initialize("FCM", CynoVioPushConfiguration.newBuilder(app, "app-key-1").build());
        // A token that FCM got earlier and keeps in its store is answered without Google Play services.
        String appVersion = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode());
        // The token is saved under the default sender id from the app's resources, together with
        // the installed version code read just above.
        ReflectionHelpers.callInstanceMethod(fcmStore(), "saveToken", ClassParameter.from(String.class, ""),
                ClassParameter.from(String.class, app.getString(R.string.gcm_defaultSenderId)),
                ClassParameter.from(String.class, "fcm-token-1"), ClassParameter.from(String.class, appVersion));

        // A lambda can only write to an effectively final holder, so the result and token info are
        // kept in this array.
        final Object[] answer = new Object[2];
        CynoVioPush.registerToken(app, CynoVioPushAgreement.newBuilder(true).setAllowNightAdvertisements(true).build(),
                (result, tokenInfo) -> {
                    answer[0] = result;
                    answer[1] = tokenInfo;
                });
        // answer[0] being set marks that the callback has run.
        idleUntil(() -> answer[0] != null);

        assertTrue(((PushResult) answer[0]).isSuccess());
        assertEquals("fcm-token-1", ((TokenInfo) answer[1]).getToken());
        List<String> bodies = server.requests("/push/v1/appkeys/app-key-1/tokens");
        // Exactly one request reached the tokens endpoint for this app key.
        assertEquals(1, bodies.size());
        JSONObject body = new JSONObject(bodies.get(0));
        assertEquals("FCM", body.getString("pushType"));
        assertEquals("fcm-token-1", body.getString("token"));
        assertEquals(DeviceIdProvider.getDeviceId(app), body.getString("deviceId"));
        // The body mirrors the agreement as built: notifications true, ads false because only
        // night advertisements were enabled, and night advertising true.
        assertTrue(body.getBoolean("isNotificationAgreement"));
        assertFalse(body.getBoolean("isAdAgreement"));
        assertTrue(body.getBoolean("isNightAdvertisingAgreement"));
    }

    /**
     * Waits through BackgroundWork, then fails the test if the condition still does not hold after
     * its ten-second limit.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        BackgroundWork.await(done);
        assertTrue(done.getAsBoolean());
    }
}
