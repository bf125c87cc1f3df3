/*
 * Drives IntroActivity against BackendServer, a local backend stub started fresh for each test, to
 * check where the intro leads. The cases are maintenance and update alerts, errors from the
 * version or user check, the permission screen on first run, login for absent or unknown users,
 * and the main screen with push and deep-link extras for a stored member. Each launch waits until
 * the intro has started an activity, finished or shown a dialog. Backend values are set before
 * launching, except in the user-check test, which changes one between the version request and the
 * user check.
 */
package com.sydeno.app.kunglin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydeno.app.kunglin.BackgroundWork;
import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.Preferences;
import com.sydeno.app.kunglin.database.DBManger;
import com.sydeno.app.kunglin.network.DataGetter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** The intro's version check and routing, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class IntroRoutingTest {
    private BackendServer backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private IntroActivity launch(Intent intent) throws InterruptedException {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        // These three outcomes cover every way the intro can end its checks, so the wait stops at
        // the first routing decision, or after ten seconds.
        BackgroundWork.await(() -> shadowOf(intro).peekNextStartedActivity() != null || intro.isFinishing()
                || ShadowDialog.getLatestDialog() != null);
        return intro;
    }

    private IntroActivity launchSignedIn(String userId, Intent intent) throws InterruptedException {
        signIn(userId);
        return launch(intent);
    }

    /**
     * Stands in for a prior sign-in: both permission flags are marked granted and the user id is
     * stored. The intro then skips the permission screen and checks the user with the backend.
     */
    private void signIn(String userId) {
        Preferences pref = new Preferences(context);
        pref.put("pref_permission", true);
        pref.put("pref_notification_permission", true);
        new DBManger().insertUserId(context, userId, "");
    }

    /**
     * Asserts the latest dialog's text, confirms it, and idles the main looper so the click's
     * effects have run before the caller checks them.
     */
    private AlertDialog confirmAlert(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void maintenanceAlertClosesTheApp() throws Exception {
        // With version.check set to "Y", the intro shows the sydeno_check alert instead of routing
        // anywhere.
        backend.set("version.check", "Y");
        IntroActivity intro = launch(new Intent(context, IntroActivity.class));
        confirmAlert(R.string.sydeno_check);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void newerServerVersionOpensTheStorePage() throws Exception {
        // A server version the intro treats as newer than the installed one, so it asks for an
        // update.
        backend.set("version.a_version", "3132");
        IntroActivity intro = launch(new Intent(context, IntroActivity.class));
        confirmAlert(R.string.dialog_confirm_update);
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link uses the market scheme with this app's package name.
        assertEquals("market://details?id=com.sydeno.app.kunglin", store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void refusedVersionFetchShowsErrorAndCloses() throws Exception {
        // A login key the backend does not accept, so the version fetch is refused.
        backend.set("login_key", "another-key");
        IntroActivity intro = launch(new Intent(context, IntroActivity.class));
        assertEquals(context.getString(R.string.error_app_version), ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // Calling DataGetter directly shows that the same refusal gives null version info.
        assertNull(new DataGetter().getAppVersionInfo(context));
    }

    @Test
    public void firstRunAsksPermissionsThenGoesToLogin() throws Exception {
        // With no stored sign-in, the first screen started is PermissionActivity.
        IntroActivity intro = launch(new Intent(context, IntroActivity.class));
        Intent permission = shadowOf(intro).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());

        // Even a cancelled permission result leads on to login, and the intro then closes.
        shadowOf(intro).receiveResult(permission, Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void storedMemberGoesToMainWithPushAndDeepLinkValues() throws Exception {
        // The URL path carries the deep-link parts. The two "from_main" extras are expected back
        // on the main intent under "from_intro" names.
        Intent intent = new Intent(context, IntroActivity.class)
                .setData(Uri.parse("https://app.example/c=100&z=200"))
                .putExtra("action_push_url_from_main", "https://portal.example/m/push.php")
                .putExtra("action_section_value_from_main", "7");
        IntroActivity intro = launchSignedIn("tester", intent);

        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://portal.example/m/push.php", main.getStringExtra("action_push_url_from_intro"));
        assertEquals("7", main.getStringExtra("action_section_value_from_intro"));
        // Each part is passed whole, key and value together, under the extra named for its key.
        assertEquals("c=100", main.getStringExtra("key_deep_link_c"));
        assertEquals("z=200", main.getStringExtra("key_deep_link_z"));
        // The user check stores the university id that the backend returns for this user.
        assertEquals("univ01", new DBManger().getUnivId(context));
    }

    @Test
    public void storedUserUnknownToTheBackendGoesToLogin() throws Exception {
        // "ghost" is stored locally but unknown to the backend, so the user check falls back to
        // login.
        IntroActivity intro = launchSignedIn("ghost", new Intent(context, IntroActivity.class));
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedUserCheckShowsNetworkNoticeAndCloses() throws Exception {
        signIn("tester");
        // Built directly rather than through launch, so the test can act before waiting for the
        // outcome.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, new Intent(context, IntroActivity.class)).setup().get();
        // Polls up to 500 times at 20 ms for the version request to reach the backend, so the key
        // change below only affects the later user check.
        for (int i = 0; i < 500 && backend.requests("/m/czapp/app_cz_version_info.php").isEmpty(); i++) Thread.sleep(20);
        backend.set("login_key", "another-key");
        // Waits for the finish alone, since this path starts no other screen.
        BackgroundWork.await(intro::isFinishing);
        assertEquals(context.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void deepLinkPartsAreSortedByTheirKey() throws Exception {
        // Parts given in z, c order still land under their own keys.
        IntroActivity intro = launchSignedIn("tester",
                new Intent(context, IntroActivity.class).setData(Uri.parse("https://app.example/z=5&c=6")));
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals("c=6", main.getStringExtra("key_deep_link_c"));
        assertEquals("z=5", main.getStringExtra("key_deep_link_z"));

        // The user stays stored from the first launch, so this one reaches main again. With only c
        // present and a trailing "&", the z extra is an empty string rather than null.
        intro = launch(new Intent(context, IntroActivity.class).setData(Uri.parse("https://app.example/c=6&")));
        main = shadowOf(intro).getNextStartedActivity();
        assertEquals("c=6", main.getStringExtra("key_deep_link_c"));
        assertEquals("", main.getStringExtra("key_deep_link_z"));
    }
}
