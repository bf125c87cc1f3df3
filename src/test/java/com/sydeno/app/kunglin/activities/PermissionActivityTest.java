/*
 * Checks that PermissionActivity's confirm button requests the camera, phone and notification
 * permissions in one request, and that an answer with one of them denied still sets
 * pref_permission, returns RESULT_OK and finishes.
 */
package com.sydeno.app.kunglin.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /** The button asks the app's runtime permissions; the answer is stored and returned to the intro. */
    @Test
    public void asksPermissionsAndReturns() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Preferences pref = new Preferences(activity);
        // The flag starts false on a fresh install.
        assertFalse(pref.getValue("pref_permission", false));

        activity.findViewById(R.id.bt_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
        assertArrayEquals(asked, request.requestedPermissions);
        // Requesting alone does not finish the screen; it waits for the answer.
        assertFalse(activity.isFinishing());

        // CALL_PHONE is denied here, yet the flag is stored as true and RESULT_OK is returned, so
        // neither requires every grant.
        activity.onRequestPermissionsResult(request.requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(pref.getValue("pref_permission", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
