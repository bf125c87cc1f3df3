/*
 * Shows both ContextDialog types over a PermissionActivity. Type 0 shows the progress bar and
 * message with the confirm panel gone. Type 1 shows a titled confirm panel whose button closes it
 * only while ConnectivityManager reports an active network.
 */
package com.sydeno.app.kunglin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.activities.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContextDialogTest {

    /** Type 0 shows the progress; type 1's notice stays open until a network is there. */
    @Test
    public void progressAndNetworkNotice() {
        // The PermissionActivity only supplies a window for the dialogs.
        Activity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ContextDialog progress = new ContextDialog(activity, 0);
        progress.setMessage("Wait");
        progress.show();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.pb_progress).getVisibility());
        assertEquals("Wait", ((TextView) progress.findViewById(R.id.tv_progress_body)).getText().toString());
        assertEquals(View.GONE, progress.findViewById(R.id.ll_confirm_dialog).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps Robolectric's default network so it can be restored before the second click.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device read as offline to the dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        ContextDialog notice = new ContextDialog(activity, 1);
        notice.setTitle("No network");
        notice.show();
        assertEquals("No network", ((TextView) notice.findViewById(R.id.tv_confirm_dialog_title)).getText().toString());
        assertEquals(View.GONE, notice.findViewById(R.id.ll_progress).getVisibility());

        notice.findViewById(R.id.bt_confirm_dialog).performClick();
        // While offline, the click leaves the notice open.
        assertTrue(notice.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the same button now dismisses it.
        notice.findViewById(R.id.bt_confirm_dialog).performClick();
        assertFalse(notice.isShowing());
    }
}
