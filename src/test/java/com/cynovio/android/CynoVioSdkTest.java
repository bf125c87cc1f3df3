/*
 * Robolectric tests of the SDK's entry points: a second initialize keeping the first context, how
 * the debug flag and log level filter CynoVioLog output, and that a user id is broadcast locally
 * only when it changes. Each test starts and ends with IdentifierProviderTest.resetSdk, because
 * the SDK's static state would otherwise carry over from one test into the next.
 */
package com.cynovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynoVioSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Running the reset both before and after means a failing test can't leave the SDK initialized
     * for the next one.
     */
    @Before
    @After
    public void reset() throws Exception {
        IdentifierProviderTest.resetSdk();
    }

    @Test
    public void secondInitializeWarnsAndKeepsFirstContext() {
        // Before any initialize, asking for the context must throw, which also shows the reset
        // cleared the flag.
        assertThrows(IllegalStateException.class, CynoVioSdk::getApplicationContext);
        CynoVioSdk.initialize(app);
        assertTrue(CynoVioSdk.isInitialized());

        // A second, different Application is ignored: the first context stays, and the first log
        // line under tag "CynoVioSdk" is the warning.
        CynoVioSdk.initialize(new Application());
        assertSame(app, CynoVioSdk.getApplicationContext());
        assertEquals("It has already been initialized.", ShadowLog.getLogsForTag("CynoVioSdk").get(0).msg);
    }

    @Test
    public void debugModeSetsLogLevel() {
        CynoVioSdk.setDebugMode(true);
        CynoVioLog.d("Test", "debug on");
        CynoVioSdk.setDebugMode(false);
        CynoVioLog.d("Test", "debug off");
        CynoVioLog.w("Test", "warning");
        CynoVioLog.setLogLevel(Log.ERROR);
        CynoVioLog.w("Test", "below error");

        // Trace: with debug on, the first d is printed; with debug off, the second d is dropped
        // but the w is kept; at level ERROR the last w is dropped, leaving exactly two entries.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Test");
        assertEquals(2, logs.size());
        assertEquals("debug on", logs.get(0).msg);
        assertEquals("warning", logs.get(1).msg);
    }

    @Test
    public void changedUserIdIsBroadcast() {
        CynoVioSdk.initialize(app);
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(receiver, new IntentFilter(IdentifierProvider.USER_ID_CHANGED_ACTION));

        // Setting the same id twice sends one broadcast; changing it to null counts as a change
        // and sends a second.
        CynoVioSdk.setUserId("user-1");
        CynoVioSdk.setUserId("user-1");
        // Local broadcasts are delivered through the main looper, so it must be idled before the
        // receiver's list is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user-1", CynoVioSdk.getUserId());
        assertEquals(1, received.size());
        CynoVioSdk.setUserId(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        broadcasts.unregisterReceiver(receiver);
    }
}
