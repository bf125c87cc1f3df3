package com.sydeno.app.kunglin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.CamZone;
import com.sydeno.app.kunglin.database.DBManger;
import com.sydeno.app.kunglin.network.DataGetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JoinMembershipActivityTest {
    /**
     * The join page that both the POST and the plain load target.
     */
    private static final String URL_JOIN = "https://app.example/m/common/joinAuth.php";
    private final Context app = RuntimeEnvironment.getApplication();

    private JoinMembershipActivity launch(Intent intent) {
        return Robolectric.buildActivity(JoinMembershipActivity.class, intent).setup().get();
    }

    private JoinMembershipActivity launch() {
        return launch(new Intent(app, JoinMembershipActivity.class));
    }

    /**
     * Returns whether the client took the link over; true means the web view does not load it
     * itself.
     */
    private static boolean load(Activity activity, String url) {
        WebView web = activity.findViewById(R.id.wb_main);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * Class name of the activity started most recently; reading it also removes it from the
     * shadow's queue.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Kakao values arrive from LoginActivity and are posted; a plain sign-up loads the page. */
    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void postsKakaoValuesOrLoadsPage() {
        // Providing these three extras selects the posting path.
        Intent kakao = new Intent(app, JoinMembershipActivity.class)
                .putExtra("key_kidx", "1001").putExtra("key_kname", "Kim").putExtra("key_kemail", "kim@mail.example");
        PostRecordingWebView posted = Shadow.extract(launch(kakao).findViewById(R.id.wb_main));
        assertEquals(URL_JOIN, posted.postedUrl);
        // The values are form-encoded, so "@" in the email becomes "%40", and the auth key from
        // DataGetter is appended last.
        assertEquals("kIDX=1001&kName=Kim&kEmail=kim%40mail.example&authkey=" + new DataGetter().getAuthKey(app), posted.postedData);
        // Posting replaces the plain load, so no URL was loaded.
        assertNull(posted.getLastLoadedUrl());

        PostRecordingWebView plain = Shadow.extract(launch().findViewById(R.id.wb_main));
        assertEquals(URL_JOIN, plain.getLastLoadedUrl());
        assertNull(plain.postedUrl);
    }

    /** The page's czapp:// actions; a page on another host sends none. */
    @Test
    public void czappActions() {
        JoinMembershipActivity join = launch();
        // The JSON after the command name carries the URL, and newBlankWebview opens it in
        // NewWebViewActivity.
        assertTrue(load(join, "czapp://newBlankWebview/{\"url\":\"https://app.example/m/terms.php\"}"));
        Intent web = shadowOf(join).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/m/terms.php", web.getStringExtra("key_web_url"));
        load(join, "czapp://resetBlankWebview/{\"url\":\"https://app.example/m/reset.php\"}");
        // resetBlankWebview starts nothing; it only stores the URL in the shared CamZone instance.
        assertEquals("https://app.example/m/reset.php", CamZone.camZone.mNewWebUrl);
        // windowOpen hands the URL to an outside app through ACTION_VIEW.
        load(join, "czapp://windowOpen/{\"url\":\"https://www.example.com/\"}");
        Intent browser = shadowOf(join).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.com/"), browser.getData());
        load(join, "czapp://login/");
        assertEquals(LoginActivity.class.getName(), next(join));
        // Opening login leaves the join screen open.
        assertFalse(join.isFinishing());

        DBManger db = new DBManger();
        JoinMembershipActivity other = launch();
        ((WebView) other.findViewById(R.id.wb_main)).loadUrl("https://ads.example/offer");
        // The current page is on another host, so joinOk is consumed but has no effect: the screen
        // stays open and no user is stored.
        assertTrue(load(other, "czapp://joinOk/intruder///univ09"));
        assertFalse(other.isFinishing());
        // An empty user id, the state before any join.
        assertEquals("", db.getUserId(app));

        JoinMembershipActivity ok = launch();
        // The path after joinOk holds the user id and, after two empty segments, the university
        // id, and both get saved.
        load(ok, "czapp://joinOk/tester///univ01");
        // A successful join returns RESULT_OK to the caller and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertTrue(ok.isFinishing());
        assertEquals("tester", db.getUserId(app));
        assertEquals("univ01", db.getUnivId(app));

        JoinMembershipActivity logout = launch();
        load(logout, "czapp://logout/");
        assertEquals(LoginActivity.class.getName(), next(logout));
        // Logout clears the stored user id, opens login, and also finishes with RESULT_OK.
        assertEquals("", db.getUserId(app));
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        assertTrue(logout.isFinishing());

        JoinMembershipActivity close = launch();
        // closeWebview only finishes the screen.
        load(close, "czapp://closeWebview");
        assertTrue(close.isFinishing());
    }

    /** The intent: and tel: links, the page's JS dialogs and the back key. */
    @Test
    public void linksDialogsAndBack() {
        JoinMembershipActivity join = launch();
        // The scheme given inside the intent: URI turns it into an https link that is started as
        // the intent's data.
        assertTrue(load(join, "intent://auth.example/start#Intent;scheme=https;package=com.example.auth;end"));
        assertEquals(Uri.parse("https://auth.example/start"), shadowOf(join).getNextStartedActivity().getData());
        // Without the "#Intent;…;end" part the link is not handled, and the web view keeps it.
        assertFalse(load(join, "intent://auth.example/start"));

        assertTrue(load(join, "tel:0212345678"));
        // A tel: link first requests CALL_PHONE instead of calling right away.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(join).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Feeding back a granted result makes the activity place the call to the number from the
        // link.
        join.onRequestPermissionsResult(3, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(join).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0212345678"), call.getData());

        WebView web = join.findViewById(R.id.wb_main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] confirmed = new boolean[1];
        // The JsResult reports confirm or cancel to this lambda, which records whether the alert
        // was confirmed.
        assertTrue(chrome.onJsAlert(web, URL_JOIN, "Saved", new JsResult(r -> confirmed[0] = r.getResult())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsResult leave = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(web, URL_JOIN, "Leave?", leave));
        // The negative button on the confirm dialog must cancel the JsResult rather than confirm
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets both clicks' effects reach the JsResults before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
        assertTrue(shadowOf(leave).wasCancelled());

        // While the web view has history, back steps within it and the screen stays open.
        shadowOf(web).setCanGoBack(true);
        join.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(join.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // With no history left, the close view finishes the screen with RESULT_CANCELED.
        join.findViewById(R.id.l_close).performClick();
        assertTrue(join.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(join).getResultCode());
    }
}
