package com.sydeno.app.kunglin.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.CamZone;
import com.sydeno.app.kunglin.database.DBManger;
import com.sydeno.app.kunglin.fragments.MainFragment;
import com.sydeno.app.kunglin.fragments.MyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Pages expected in the main WebView: the first load and the one after the my button.
     */
    private static final String URL_MAIN = "https://portal.example/m/main/main.php";
    private static final String URL_MY = "https://portal.example/m/main/my.php";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Saves a signed-in user; the title check later expects app_name, a space, then this uid.
        new DBManger().insertUserId(app, "tester", "univ01");
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs tasks the activity posted to the main looper during setup, so assertions see their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The main page sends the link. */
    private static String load(MainActivity main, String url) {
        WebView web = main.findViewById(R.id.wb_main);
        // Resets the current page to the app's main page, so the link counts as coming from the
        // app's own host.
        web.loadUrl(URL_MAIN);
        // Calls the client as if the page had navigated to the link; the activity answers by
        // loading a URL, starting an activity or requesting a permission.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // If the action loads nothing, this is still URL_MAIN; for a permission check it is the
        // javascript: reply.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Title, the main page in MainFragment, the my button and the page's czapp:// actions. */
    @Test
    public void mainPageAndCzappActions() {
        ActivityController<MainActivity> controller = launch(new Intent(app, MainActivity.class));
        MainActivity main = controller.get();
        assertEquals(app.getString(R.string.app_name) + " univ01", ((TextView) main.findViewById(R.id.tv_univ_id)).getText().toString());
        WebView web = main.findViewById(R.id.wb_main);
        assertEquals(URL_MAIN, shadowOf(web).getLastLoadedUrl());
        // The my button loads URL_MY in the same WebView rather than starting another screen.
        main.findViewById(R.id.l_my).performClick();
        assertEquals(URL_MY, shadowOf(web).getLastLoadedUrl());

        load(main, "czapp://checkPermittion/camera");
        // The camera check asks with request code 104; after a denial the page is answered through
        // a javascript: URL with "N".
        assertEquals(104, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(104, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:checkPermittion(\"N\", \"camera\")", shadowOf(web).getLastLoadedUrl());
        // With CALL_PHONE already granted, the call check answers "Y" at once, without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("javascript:checkPermittion(\"Y\", \"call\")", load(main, "czapp://checkPermittion/call"));

        // newBlankWebview carries a JSON object whose url becomes key_web_url of a
        // NewWebViewActivity started for a result.
        load(main, "czapp://newBlankWebview/{\"url\":\"https://portal.example/m/board/list.php\"}");
        ShadowActivity.IntentForResult web2 = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewWebViewActivity.class.getName(), web2.intent.getComponent().getClassName());
        assertEquals("https://portal.example/m/board/list.php", web2.intent.getStringExtra("key_web_url"));

        // The reset url is not loaded at once; pausing and resuming the activity loads it in the
        // main WebView and leaves CamZone.camZone.mNewWebUrl empty.
        load(main, "czapp://resetBlankWebview/{\"url\":\"https://portal.example/m/board/reset.php\"}");
        controller.pause().resume();
        assertEquals("https://portal.example/m/board/reset.php", shadowOf(web).getLastLoadedUrl());
        assertEquals("", CamZone.camZone.mNewWebUrl);

        load(main, "czapp://setPermittion/");
        // setPermittion opens the system's app details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // With a page from another host loaded, the logout action does nothing: the activity keeps
        // running and the user stays saved.
        web.loadUrl("https://ads.example/offer");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "czapp://logout");
        assertFalse(main.isFinishing());
        assertEquals("tester", new DBManger().getUserId(app));
        // From the main page the same action deletes the user, starts LoginActivity and finishes.
        load(main, "czapp://logout");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new DBManger().getUserId(app));
        assertTrue(main.isFinishing());
    }

    /** Push and deep link values open NewWebViewActivity, at start (from the intro) and while running. */
    @Test
    public void pushAndDeepLinkOpenWebView() {
        // Extras as the intro passes them; at launch both are forwarded unchanged to
        // NewWebViewActivity, started for a result.
        Intent fromIntro = new Intent(app, MainActivity.class)
                .putExtra("key_deep_link_c", "c=10").putExtra("key_deep_link_z", "z=20");
        ActivityController<MainActivity> controller = launch(fromIntro);
        Intent web = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(NewWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("c=10", web.getStringExtra("key_deep_link_c"));
        assertEquals("z=20", web.getStringExtra("key_deep_link_z"));

        // newIntent delivers a push to the running activity; its url and section value are
        // forwarded as key_new_push_url and key_section_val.
        controller.newIntent(new Intent(app, MainActivity.class)
                .putExtra("action_push_url", "https://portal.example/m/notice/view.php?idx=7").putExtra("action_section_value", "7"));
        web = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("https://portal.example/m/notice/view.php?idx=7", web.getStringExtra("key_new_push_url"));
        assertEquals("7", web.getStringExtra("key_section_val"));

        // A deep link of only "c=" and no z extra starts no activity.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("key_deep_link_c", "c="));
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    /** The page's file chooser asks the camera permission (denied, the page gets no file), offers a camera shot into the app's Pictures and returns the pick. */
    @Test
    public void fileChooserReturnsPick() {
        // Mounted storage and an installed camera app are set up so that the chooser can offer a
        // capture intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        MainActivity denied = launch(new Intent(app, MainActivity.class)).get();
        WebView deniedWeb = denied.findViewById(R.id.wb_main);
        // The callback slot starts non-null, so the later null check proves the callback was
        // actually called with null.
        Uri[][] none = {{Uri.EMPTY}};
        shadowOf(deniedWeb).getWebChromeClient().onShowFileChooser(deniedWeb, uris -> none[0] = uris, null);
        // Code 102 answers the chooser's camera request; when it is denied, the page's callback
        // receives null and no chooser is started.
        denied.onRequestPermissionsResult(102, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(none[0]);

        MainActivity main = launch(new Intent(app, MainActivity.class)).get();
        WebView web = main.findViewById(R.id.wb_main);
        Uri[][] picked = new Uri[1][];
        // true tells the WebView the activity took over the file request; it first asks for
        // CAMERA.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null));
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(102, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The first initial intent is the camera shot; its EXTRA_OUTPUT is a FileProvider content
        // URI under pictures/ with a .jpg name.
        Intent shot = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().startsWith("content://com.sydeno.app.kunglin.fileprovider/pictures/"));
        assertTrue(output.toString().endsWith(".jpg"));

        Uri photo = Uri.parse("content://media/external/images/media/1");
        // The result is matched through the chooser intent, and its data Uri reaches the page as a
        // one-element array.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[] {photo}, picked[0]);
    }

    /** Back on the home page asks before closing the app. */
    @Test
    public void backOnHomeAsksToClose() {
        MainActivity main = launch(new Intent(app, MainActivity.class)).get();
        // On the home page back does not finish; it shows an AlertDialog with the close_app
        // message.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.close_app), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so that work posted by the positive button has run before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Main's fragment switch shows MyFragment with the my page; back returns to the home fragment. */
    @Test
    public void fragmentSwitchShowsMyPage() throws Exception {
        MainActivity main = launch(new Intent(app, MainActivity.class)).get();
        // replaceFragment is private, so it is reached by reflection with the tag "fragment_my".
        Method replace = MainActivity.class.getDeclaredMethod("replaceFragment", String.class);
        replace.setAccessible(true);
        replace.invoke(main, "fragment_my");
        // Fragment transactions are committed on the main looper, so it is idled before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.l_web_fragment);
        assertEquals(MyFragment.class, shown.getClass());
        // MyFragment holds its own wb_main WebView, which loads URL_MY.
        assertEquals(URL_MY, shadowOf((WebView) shown.requireView().findViewById(R.id.wb_main)).getLastLoadedUrl());
        assertFalse(main.isHome());

        // Away from home, back swaps MainFragment back in without showing any dialog, and isHome
        // becomes true again.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.l_web_fragment) instanceof MainFragment);
        assertTrue(main.isHome());
    }
}
