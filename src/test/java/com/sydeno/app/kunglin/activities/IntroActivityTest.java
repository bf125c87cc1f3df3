/*
 * Checks IntroActivity with no active network. The launch shows an alert whose message is the
 * check_network_connection string. The activity stays open until the alert's positive button is
 * pressed, and then finishes without starting another screen.
 */
package com.sydeno.app.kunglin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydeno.app.kunglin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** Without a network the intro only shows the notice, and confirming it closes the app. */
    @Test
    public void noNetworkAlertClosesApp() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network info is how this test presents a device with no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.check_network_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The alert alone does not close the intro; it waits for the user.
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work before the finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // No next screen is started, so the app simply closes.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
