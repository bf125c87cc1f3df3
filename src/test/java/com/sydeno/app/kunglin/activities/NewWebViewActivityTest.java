package com.sydeno.app.kunglin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewWebViewActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static NewWebViewActivity launch(Intent intent) {
        return Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
    }

    /**
     * An intent whose only extra is key_web_url, the page the activity loads.
     */
    private Intent web(String url) {
        return new Intent(app, NewWebViewActivity.class).putExtra("key_web_url", url);
    }

    /** The key_web_url extra is loaded; a roomChat page keeps its room code. */
    @Test
    public void loadsUrlAndTracksChatRoom() {
        String room = "https://portal.example/m/chat/roomChat.php?room=55";
        NewWebViewActivity activity = launch(web(room));
        assertEquals(room, shadowOf((WebView) activity.findViewById(R.id.wb_main)).getLastLoadedUrl());
        // The room query value of a roomChat.php page is kept in CamZone.camZone.chatRoomCode;
        // opening any other page sets it back to "".
        assertEquals("55", CamZone.camZone.chatRoomCode);

        launch(web("https://portal.example/m/board/list.php"));
        assertEquals("", CamZone.camZone.chatRoomCode);
    }

    /** A push url and a deep link are posted to their connect pages with the user and the day's key. */
    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void postsPushAndDeepLink() {
        new DBManger().insertUserId(app, "tester", "univ01");
        // The key is computed here with the same DataGetter after the user is saved, to compare
        // with the posted authkey.
        String auth = new DataGetter().getAuthKey(app);

        String pushUrl = "https://portal.example/m/notice/view.php?idx=7&board=3";
        Intent push = new Intent(app, NewWebViewActivity.class)
                .putExtra("key_new_push_url", pushUrl).putExtra("key_section_val", "7");
        // Shadow.extract returns the PostRecordingWebView shadow, since postUrl is only seen
        // there.
        PostRecordingWebView posted = Shadow.extract(launch(push).findViewById(R.id.wb_main));
        assertEquals("https://school-portal.example/m/push/push_connect.php", posted.postedUrl);
        // A base URL is prefixed so that Uri can parse the url-encoded post body as a query, whose
        // names must come in the order memid, authkey, pIdx, cURL.
        Uri form = Uri.parse("https://school-portal.example/?" + posted.postedData);
        assertEquals(List.of("memid", "authkey", "pIdx", "cURL"), new ArrayList<>(form.getQueryParameterNames()));
        assertEquals("tester", form.getQueryParameter("memid"));
        assertEquals(auth, form.getQueryParameter("authkey"));
        assertEquals("7", form.getQueryParameter("pIdx"));
        // cURL decodes back to the whole push url including its '&', so the body must have encoded
        // it rather than splitting it into a new field.
        assertEquals(pushUrl, form.getQueryParameter("cURL"));

        Intent deepLink = new Intent(app, NewWebViewActivity.class).putExtra("key_deep_link_c", "c=10").putExtra("key_deep_link_z", "z=20");
        posted = Shadow.extract(launch(deepLink).findViewById(R.id.wb_main));
        assertEquals("https://school-portal.example/m/czapp/deeplinkConnect.php", posted.postedUrl);
        // For a deep link the c and z extras are appended verbatim after memid and authkey.
        assertEquals("memid=tester&authkey=" + auth + "&c=10&z=20", posted.postedData);
    }

    /** A czapp://logout signs out and tells MainActivity, which opens the login screen. */
    @Test
    public void logoutReturnsToMainThenLogin() {
        new DBManger().insertUserId(app, "tester", "univ01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView mainWeb = main.findViewById(R.id.wb_main);
        // The screen is started from MainActivity as the app does, so the later result can be
        // matched to this request.
        shadowOf(mainWeb).getWebViewClient().shouldOverrideUrlLoading(mainWeb,
                "czapp://newBlankWebview/{\"url\":\"https://portal.example/m/my/info.php\"}");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        NewWebViewActivity activity = launch(request.intent);
        WebView web = activity.findViewById(R.id.wb_main);
        // true means the WebView does not try to load the czapp URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "czapp://logout"));
        assertTrue(activity.isFinishing());
        assertEquals("", new DBManger().getUserId(app));
        // The result intent carries key_host "logout", which MainActivity acts on when the result
        // arrives.
        assertEquals("logout", shadowOf(activity).getResultIntent().getStringExtra("key_host"));

        // Passes the finished screen's result code and intent back to MainActivity through the
        // original request.
        shadowOf(main).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Back closes a full-screen video first, then goes back in the page, then closes the screen. */
    @Test
    public void backKeyChain() {
        NewWebViewActivity activity = launch(web("https://portal.example/m/video/view.php"));
        WebView web = activity.findViewById(R.id.wb_main);
        boolean[] hidden = new boolean[1];
        // A full-screen custom view hides the WebView; the callback records that the activity
        // asked to leave full screen.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertEquals(View.GONE, web.getVisibility());

        // The first back only leaves full screen: the callback runs, the WebView shows again and
        // the screen stays.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(activity.isFinishing());

        shadowOf(web).setCanGoBack(true);
        // The chatting flag is set at this point; going back in the page clears it.
        assertTrue(CamZone.camZone.isChating);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With page history, back calls goBack exactly once and keeps the screen open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(CamZone.camZone.isChating);
        assertFalse(activity.isFinishing());

        shadowOf(web).setCanGoBack(false);
        // With no history left, back finishes the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Makes the package manager report an activity named "<package>.Start" for the intent it is
     * registered with.
     */
    private static ResolveInfo installed(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Start";
        return info;
    }

    /** The page's permission check asks first (a cancelled request answers N); a denied camera answers the file chooser (one request per screen). */
    @Test
    public void permissionCheckAndDeniedCamera() {
        NewWebViewActivity activity = launch(web("https://portal.example/m/board/list.php"));
        WebView web = activity.findViewById(R.id.wb_main);
        // The notification check asks with request code 103; when it is denied the page gets "N".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "czapp://checkPermittion/notification");
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(103, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:checkPermittion(\"N\", \"notification\")", shadowOf(web).getLastLoadedUrl());
        // A code 104 result with empty arrays, as when the request is cancelled, still answers the
        // camera check with "N".
        activity.onRequestPermissionsResult(104, new String[0], new int[0]);
        assertEquals("javascript:checkPermittion(\"N\", \"camera\")", shadowOf(web).getLastLoadedUrl());

        activity = launch(web("https://portal.example/m/board/list.php"));
        web = activity.findViewById(R.id.wb_main);
        // Starts non-null, so the null check proves the callback was called.
        Uri[][] picked = {{Uri.EMPTY}};
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        // Code 102 denied: the file chooser callback receives null.
        activity.onRequestPermissionsResult(102, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(picked[0]);
    }

    /** A tel: link asks the call permission, then calls; intent: opens the app or its store page; another host's page sends no czapp:// action. */
    @Test
    public void telIntentAndOtherHostLinks() {
        NewWebViewActivity activity = launch(web("https://portal.example/m/board/list.php"));
        WebView web = activity.findViewById(R.id.wb_main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // tel: links are taken by the client, which asks for CALL_PHONE with request code 3
        // instead of calling.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0212345678"));
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once granted, the call starts with ACTION_CALL on the same tel: URI.
        activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0212345678"), call.getData());

        // With activity checks on, only intents registered in the package manager resolve, so the
        // store fallback can be told apart from a failed start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("authapp://start")), installed("com.example.auth"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.other")), installed("com.example.store"));
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://start#Intent;scheme=authapp;package=com.example.auth;end"));
        assertEquals(Uri.parse("authapp://start"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://start#Intent;scheme=otherapp;package=com.example.other;end"));
        assertEquals(Uri.parse("market://details?id=com.example.other"), shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(activity).clearNextStartedActivities();
        // When neither the app nor the store page resolves, nothing starts but the link is still
        // reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://start#Intent;scheme=goneapp;package=com.example.gone;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With a page from another host loaded, closeWebview is ignored and the screen stays open.
        web.loadUrl("https://ads.example/offer");
        assertTrue(client.shouldOverrideUrlLoading(web, "czapp://closeWebview"));
        assertFalse(activity.isFinishing());
    }
}
