/*
 * Hosts the main screen: one MainFragment web page in a layout padded for the system bars, under a
 * header that shows the app name and a university id from the database. On creation and on each
 * new intent, push and deep-link extras are checked, and when present a NewWebViewActivity is
 * started for result; a logout reported back from that screen sends the user to login. Web content
 * calls back through MainCallbacks: schemeAction splits a custom URL into host and payload, and
 * goAction dispatches on the host to open pages, log out or check permissions. Permission and
 * file-chooser outcomes return through onRequestPermissionsResult and onActivityResult. These
 * answer the page with javascript on the WebView passed to setWebView, or through the stored file
 * callback.
 */
package com.sydeno.app.kunglin.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.CamZone;
import com.sydeno.app.kunglin.common.MainCallbacks;
import com.sydeno.app.kunglin.common.Preferences;
import com.sydeno.app.kunglin.common.Utils;
import com.sydeno.app.kunglin.database.DBManger;
import com.sydeno.app.kunglin.fragments.AlertFragment;
import com.sydeno.app.kunglin.fragments.MainFragment;
import com.sydeno.app.kunglin.fragments.MyFragment;
import com.sydeno.app.kunglin.model.WebSchemeInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Implements MainCallbacks so the hosted fragments can drive navigation, back handling,
 * permissions and file picking through this activity.
 */
public class MainActivity extends BaseActivity implements MainCallbacks {
    private Context mContext;
    private Preferences mPref;
    private AlertFragment mAlertFragment;
    private MyFragment mMyFragment;
    private MainFragment mMainFragment;

    /**
     * Name of the fragment on screen. It starts as "fragment_main" in initData, replaceFragment
     * compares against it to skip redundant swaps, and fragments can read or overwrite it through
     * the get and set callbacks.
     */
    private String mCurrentFragmentType;

    private RelativeLayout
            l_topSection,
            l_my;

    private TextView tv_univId;

    /**
     * Request code for every NewWebViewActivity launch; onActivityResult matches it to act on a
     * logout reported by that screen.
     */
    private final int ACTIVITY_NEW_WEB_VIEW = 11;
    /**
     * Read in onBackPressed together with isHome; the exit dialog appears only while this is
     * false.
     */
    private boolean mFlag = false;

    /**
     * file: URI string of the image file handed to the camera app. getResultUri falls back to it
     * when the chooser result has no data string.
     */
    private String mCameraPhotoPath;
    /**
     * Pending upload callback from the WebView. Each path that ends a chooser passes it URIs or
     * null and then clears it, so that a later chooser can start.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Set by the fragment through setHome; when true, back asks for confirmation before closing.
     */
    private boolean isHome = false;
    /**
     * WebView supplied by the fragment through setWebView. Permission outcomes are reported to the
     * page by loading javascript into it, and the 103 to 105 result branches skip that while it is
     * null.
     */
    private WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets content draw behind the system bars; the insets listener registered at the end of
        // onCreate adds back matching padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_main);

        // A push URL on the launch intent itself is rerouted through IntroActivity by restartApp,
        // which finishes this instance; the rest of onCreate still runs in this call.
        String pushUrl = getIntent().getStringExtra("action_push_url");
        Utils.printLogD("chicest", "main pushUrl = " + pushUrl);

        if (!TextUtils.isEmpty(pushUrl)) {
            restartApp(pushUrl);
        }

        // Order matters: initData sets mContext and mPref, initLayout finds the views that setData
        // and btnListener use, and initFragment creates the mMainFragment that the click listener
        // calls.
        initData();
        initLayout();
        initFragment();
        setData();
        btnListener();

        // Passing null makes both helpers read the launching intent via getIntent(); onNewIntent
        // passes the new intent instead.
        goPush(null);
        goDeepLink(null);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_view), (v, insets) -> {
            // 시스템 바 영역을 침범하지 않도록 패딩을 적용합니다.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Returning the insets unchanged leaves them available to child views after the root
            // has been padded.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets; // 처리된 insets 반환
        });
    }

    /**
     * Copies the database file under the data directory to a file at the external storage root
     * with a FileChannel transfer, and reports each outcome with a Toast; any exception is only
     * printed.
     */
    private void exportDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            FileChannel src = null;
            FileChannel dst = null;

            if (sd.canWrite()) {
                String currentDBPath = "/data/com.sydeno.app.kunglin/databases/" + "sydeno.db";
                String backupDBPath = "sydeno";

                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    src = new FileInputStream(currentDB).getChannel();
                    dst = new FileOutputStream(backupDB).getChannel();
                    // transferFrom copies src.size() bytes into the destination, starting at
                    // destination position 0.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } else {
                    Toast.makeText(mContext, "currentDB is not exist", Toast.LENGTH_SHORT).show();
                }

                // sd카드에 해당 DB가 저장됨
                if (backupDB.exists()) {
                    Toast.makeText(mContext, "DB Export Complete!!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "sd can not be writed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the push URL and its section value to IntroActivity under the *_from_main keys, then
     * finishes this activity.
     */
    private void restartApp(String url) {
        Intent intent = new Intent(this, IntroActivity.class);
        intent.putExtra("action_push_url_from_main", url);
        // The section value is not passed in; it is read from the action_section_value extra of
        // this activity's own launch intent.
        intent.putExtra("action_section_value_from_main", getIntent().getStringExtra("action_section_value"));
        startActivity(intent);
        finish();
    }

    /**
     * Runs when the existing activity receives another intent. Push and deep-link data are read
     * from that new intent, because getIntent() keeps returning the old one unless setIntent is
     * called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utils.printLogD("chicest", "앱실행 중 push");

        goPush(intent);
        goDeepLink(intent);
    }

    @Override
    public void onBackPressed() {
        // Only on the home page, and while mFlag is false, does back show a confirm dialog:
        // Confirm finishes the activity and Cancel just dismisses it. Otherwise default back
        // handling runs, which pops the fragment back stack or finishes.
        if (isHome && !mFlag) {
            new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
                    .setMessage(R.string.close_app)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    private void initData() {
        mCurrentFragmentType = "fragment_main";
        // mContext is this activity; it must be set before any later step uses it for toasts,
        // Preferences or intents.
        mContext                     = this;
        mPref                        = new Preferences(mContext);
    }

    private void initLayout() {
        l_my                = findViewById(R.id.l_my);
        tv_univId               = findViewById(R.id.tv_univ_id);
    }

    /**
     * Creates MainFragment once and places it in l_web_fragment with replace and no back-stack
     * entry, so back does not remove the base page.
     */
    private void initFragment() {
        if (mMainFragment == null) {
            mMainFragment = new MainFragment();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.l_web_fragment, mMainFragment);
        fragmentTransaction.commit();
    }

    /**
     * Builds the header text from the app name, a space and the university id from DBManger, then
     * bolds characters 0 to 4, end exclusive. Example: for app name "Abcd" and id "123" the text
     * is "Abcd 123" and "Abcd" is bold. The text must be at least four characters long or setSpan
     * throws, and a null id is appended as the text "null".
     */
    private void setData() {
        DBManger dbMgr = new DBManger();
        String univStr = dbMgr.getUnivId(mContext);
        StringBuilder builder = new StringBuilder();
        builder.append(getResources().getString(R.string.app_name)).append(" ").append(univStr);
        SpannableStringBuilder ssb = new SpannableStringBuilder(builder.toString());
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_univId.setText(ssb);

        builder.setLength(0);
    }

    private void btnListener() {
        l_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the my page inside the existing MainFragment rather than switching
                // fragments with replaceFragment.
                mMainFragment.callUrl("https://portal.example/m/main/my.php");

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        300,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT
                );
                params.gravity = Gravity.TOP | Gravity.LEFT;
                View popupView = inflater.inflate(R.layout.activity_main, null);
                TextView tv_policyUnivId = popupView.findViewById(R.id.tv_univ_id);


            }
        });
    }

    /**
     * Resolves a push URL and section value and, when a URL exists, opens it in NewWebViewActivity
     * for result. For a new intent the *_from_intro keys take priority and the plain
     * action_push_url and action_section_value keys are fallbacks. Example: an empty
     * action_push_url_from_intro and an action_push_url of X give pushUrl X. For the launch intent
     * only the *_from_intro keys are read, since onCreate has already sent a plain push URL to
     * restartApp.
     */
    private void goPush(Intent it) {
        String pushUrl;
        String sectionVal;

        if (it != null) {
            pushUrl = it.getStringExtra("action_push_url_from_intro");
            sectionVal = it.getStringExtra("action_section_value_from_intro");
            Utils.printLogD("chicest", "main push url from intro : " + pushUrl);
            Utils.printLogD("chicest", "main section value from intro : " + sectionVal);

            if (TextUtils.isEmpty(pushUrl)) {
                pushUrl = it.getStringExtra("action_push_url");
                Utils.printLogD("chicest", "main push url : " + pushUrl);
            }

            if (TextUtils.isEmpty(sectionVal)) {
                sectionVal = it.getStringExtra("action_section_value");
                Utils.printLogD("chicest", "main section value : " + sectionVal);
            }
        } else {
            pushUrl = getIntent().getStringExtra("action_push_url_from_intro");
            sectionVal = getIntent().getStringExtra("action_section_value_from_intro");
        }
        
        if (!TextUtils.isEmpty(pushUrl)) {
            Intent intent = new Intent(mContext, NewWebViewActivity.class);
            intent.putExtra("key_new_push_url", pushUrl);
            // sectionVal may be null; it is forwarded as it is.
            intent.putExtra("key_section_val", sectionVal);
            startActivityForResult(intent, ACTIVITY_NEW_WEB_VIEW);
            overridePendingTransition(R.anim.slide_right_to_left, R.anim.pause_view);
        }
    }

    /**
     * Forwards the c and z deep-link values to NewWebViewActivity. A missing or empty c, or the
     * exact text "c=", skips the launch, while z is passed even when empty. goPush and goDeepLink
     * run independently, so an intent that carries both starts two screens.
     */
    private void goDeepLink(Intent it) {
        String cValue;
        String zValue;


        if (it != null) {
            cValue = it.getStringExtra("key_deep_link_c");
            zValue = it.getStringExtra("key_deep_link_z");
        } else {
            cValue = getIntent().getStringExtra("key_deep_link_c");
            zValue = getIntent().getStringExtra("key_deep_link_z");
        }

        Utils.printLogD("chicest", "cValue : " + cValue);
        Utils.printLogD("chicest", "zValue : " + zValue);

        if (!TextUtils.isEmpty(cValue) && !cValue.equals("c=")) {
            Intent intent = new Intent(mContext, NewWebViewActivity.class);
            intent.putExtra("key_deep_link_c", cValue);
            intent.putExtra("key_deep_link_z", zValue);
            startActivityForResult(intent, ACTIVITY_NEW_WEB_VIEW);
            overridePendingTransition(R.anim.slide_right_to_left, R.anim.pause_view);
        }
    }

    /**
     * For "fragment_alert" or "fragment_my", swaps a new AlertFragment or MyFragment into
     * l_web_fragment and adds the swap to the back stack, so back returns to the previous
     * fragment. A request for the current type returns early. Any other name still updates
     * mCurrentFragmentType and commits a transaction that changes no fragment.
     */
    private void replaceFragment(String fragmentName) {
        if (mCurrentFragmentType.equals(fragmentName)) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        mCurrentFragmentType = fragmentName;

        switch (fragmentName) {
            case "fragment_alert":
              mAlertFragment = new AlertFragment();
              fragmentTransaction.replace(R.id.l_web_fragment, mAlertFragment);
              break;
            case "fragment_my":
                mMyFragment = new MyFragment();
                fragmentTransaction.replace(R.id.l_web_fragment, mMyFragment);
                break;
            default:
                break;
        }

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public String schemeAction(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();
        // substring(1) drops the leading "/"; an empty or null path yields "".
        String message = TextUtils.isEmpty(path) ? "" : path.substring(1);

        Utils.printLogD("chicest", "main url", url);
        Utils.printLogD("chicest", "main scheme", scheme);
        Utils.printLogD("chicest", "main host", host);
        Utils.printLogD("chicest", "main path", path);
        Utils.printLogD("chicest", "main query", query);
        Utils.printLogD("chicest", "main message", message);


        return goAction(host, TextUtils.isEmpty(query) ? message : message + "?" + query, message);
    }

    /**
     * Dispatches on the host name and returns "" on every path that completes. Here message holds
     * the path text plus any query, parsed as WebSchemeInfo JSON in the page-opening cases, and
     * url holds only the path text. host must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    public String goAction(String host, String message, String url) {
        switch (host) {
            case "newBlankWebview":
                if (!TextUtils.isEmpty(url) && (url.contains("https://") || url.contains("http://"))) {
                    WebSchemeInfo webSchemeInfo = new Gson().fromJson(message, WebSchemeInfo.class);

                    Intent intent = new Intent(mContext, NewWebViewActivity.class);
                    intent.putExtra("key_web_url", webSchemeInfo.getUrl());
                    startActivityForResult(intent, ACTIVITY_NEW_WEB_VIEW);
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.pause_view);
                }

                break;

            case "resetBlankWebview":
                if (!TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"))) {
                    WebSchemeInfo webSchemeInfo = new Gson().fromJson(message, WebSchemeInfo.class);
                    // Stores the target URL in the shared CamZone.camZone.mNewWebUrl field before
                    // resetFragment(21) is called.
                    CamZone.camZone.mNewWebUrl = webSchemeInfo.getUrl();

                    resetFragment(21);
                }
                break;

            case "windowOpen":
                // Unlike the two cases above, no http check is made; the parsed URL goes to the
                // system as ACTION_VIEW, so any app registered for it may open it.
                WebSchemeInfo webSchemeInfo = new Gson().fromJson(message, WebSchemeInfo.class);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(webSchemeInfo.getUrl()));
                startActivity(i);
                break;

            case "logout":
                // User info is deleted before LoginActivity opens, and this screen then finishes
                // so it is not left behind.
                DBManger dbMgr = new DBManger();
                dbMgr.deleteUserInfo(mContext);

                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
                break;

            case "login":
                // Opens LoginActivity on top of this screen without finishing it or clearing user
                // info.
                startActivity(new Intent(mContext, LoginActivity.class));
                break;

            case "checkPermittion":
                // Picks notification, camera or call by substring, tested in that order, so path
                // text that contains both "camera" and "call" is treated as camera. If the
                // permission is already granted the page is answered at once with "Y". Otherwise a
                // request goes out with code 103, 104 or 105, and onRequestPermissionsResult
                // reports "Y" or "N". Both rationale branches make the same request; the rationale
                // value is only logged.
                if (!TextUtils.isEmpty(url)) {
                    if(url.contains("notification")) {
                        int statusPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS);
                        Utils.printLogD("chicest", "알림 체크 여부(-1 이면 허용 안함) : " + statusPermission);
                        if(statusPermission == PackageManager.PERMISSION_DENIED) {
                            Utils.printLogD("chicest", "알림 체크 팝업 여부 : " + ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS));
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 103);
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 103);
                            }
                        } else {
                            mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"notification\")");
                        }
                    } else if(url.contains("camera")) {
                        int statusPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                        Utils.printLogD("chicest", "알림 체크 여부(-1 이면 허용 안함) : " + statusPermission);
                        if(statusPermission == PackageManager.PERMISSION_DENIED) {
                            Utils.printLogD("chicest", "카메라 체크 팝업 여부 : " + ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 104);
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 104);
                            }
                        } else {
                            mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"camera\")");
                        }
                    } else if(url.contains("call")) {
                        int statusPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
                        Utils.printLogD("chicest", "전화 체크 여부(-1 이면 허용 안함) : " + statusPermission);
                        if(statusPermission == PackageManager.PERMISSION_DENIED) {
                            Utils.printLogD("chicest", "전화 체크 여부 : " + ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE));
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 105);
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 105);
                            }
                        } else {
                            mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"call\")");
                        }
                    }
                }
                break;

            case "setPermittion":
                // Opens the system app-details screen for this package, where the user changes
                // permissions by hand; no outcome is reported back to the page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                break;
        }

        return "";
    }

    @Override
    public String getCurrentFragmentType() {
        return mCurrentFragmentType;
    }

    @Override
    public void setCurrentFragmentType(String fragmentType) {
        mCurrentFragmentType = fragmentType;
    }

    @Override
    public void closeMain() {
        // Clears stored user info and finishes; unlike the logout host it opens no login screen.
        DBManger dbMgr = new DBManger();
        dbMgr.deleteUserInfo(mContext);

        finish();
    }

    @Override
    public void closeDrawerMenu() {

    }

    @Override
    public void clickBackKey() {
        // Sends a back request from the fragment through onBackPressed, so the home exit dialog
        // still applies.
        onBackPressed();
    }

    @Override
    public void setHome(boolean isHome) {
        this.isHome = isHome;
    }

    @Override
    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    @Override
    public boolean isHome() {
        return isHome;
    }

    @Override
    public boolean isShowingProgress() {
        return false;
    }

    @Override
    public boolean isOpenDrawerMenu() {
        return false;
    }

    @Override
    public boolean externalLinks(String URL) {
        return false;
    }

    @Override
    public boolean externalAction(String actionName) {
        return false;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showTransparent() {

    }

    @Override
    public void hideTransparent() {

    }

    @Override
    public void onWebAppConnect() {

    }

    @Override
    public void resetFragment(int type) {

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

    }

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Delegates with an empty capture string.
        openFileChooser(uploadMsg, acceptType, "");
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Keeps the callback, then opens the image chooser directly if the camera permission is
        // held, or first asks for it with code 102, which onRequestPermissionsResult resumes.
        // Returning true tells the WebView the request is handled and the callback will be
        // answered.
        mFilePathCallback = filePathCallback;

        int statusPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        if(statusPermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 102);
        } else {
            imageChooser();
        }

        return true;
    }


    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    /**
     * Builds a chooser whose main option picks one or more images and whose extra option is the
     * camera. If external storage is not mounted, the upload is answered with null and cleared.
     */
    private void imageChooser() {
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // The new image file is shared through the FileProvider authority so the camera
                // app can write to it, while mCameraPhotoPath keeps its file: path for
                // getResultUri. If creating the file fails, the camera option is still offered,
                // without an output target.
                File imageFile = Utils.createImageFile(this);
                mCameraPhotoPath = "file:" + imageFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.sydeno.app.kunglin.fileprovider", imageFile));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent fileSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileSelectionIntent.setType("image/*");
        fileSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent[] intentArray = new Intent[]{takePictureIntent};

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, fileSelectionIntent);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        // 101 is the only file-result request code onActivityResult accepts.
        startActivityForResult(chooser, 101);
    }

    /**
     * Prefers the returned data string. Without one it falls back to the camera file path, and it
     * returns null when neither exists.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            // If there is not data, then we may have taken a photo
            if (mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
            }
        } else {
            if (data != null) {
                result = Uri.parse(data.getDataString());
            }
        }

        return result;
    }

    @Override
    public boolean checkPermission(Context context, String permission) {
        return super.checkPermission(context, permission);
    }

    /**
     * Handles ACTIVITY_NEW_WEB_VIEW, where a returned key_host of "logout" opens LoginActivity and
     * closes this screen, and 101, the file chooser. For 101, an OK result answers the stored
     * callback with the chosen URIs, a cancel answers null, and the callback is then cleared. Any
     * other code returns without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ACTIVITY_NEW_WEB_VIEW) {
            if(resultCode == RESULT_OK && data != null) {
                String hostAction = data.getStringExtra("key_host");
                if(!TextUtils.isEmpty(hostAction) && hostAction.equals("logout")) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                    finish();
                }
            }
        } else {
            if (requestCode != 101) {
                return;
            }

            if (resultCode == RESULT_OK) {
                if (mFilePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                Uri[] result = getMultipleResultUris(data);

                mFilePathCallback.onReceiveValue(result);
            } else if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            mFilePathCallback = null;
        }

    }

    /**
     * Reads results in priority order: ClipData, with one URI per item for multiple picks, then
     * the single data URI, then getResultUri. A null intent, which a camera capture may return,
     * goes straight to getResultUri. Example: three picked images give a three-element array, and
     * a camera shot with no returned data gives the one file: URI. When nothing is found, the
     * array holds a single null element.
     */
    private Uri[] getMultipleResultUris(Intent intent) {
        if (intent == null) {
            Uri result = getResultUri(intent);
            return new Uri[] { result };
        }

        if (intent.getClipData() != null) {
            final int numSelectedFiles = intent.getClipData().getItemCount();
            Uri[] result = new Uri[numSelectedFiles];
            for (int i = 0; i < numSelectedFiles; i++) {
                result[i] = intent.getClipData().getItemAt(i).getUri();
            }

            return result;
        }

        if (intent.getData() != null) {
            Uri result = intent.getData();
            return new Uri[] { result };
        }

        Uri result = getResultUri(intent);
       return new Uri[] { result };
    }

    /**
     * Code 102 resumes the file chooser on grant, or answers the pending upload with null on
     * denial. Codes 103, 104 and 105 report checkPermittion with "Y" or "N" for notification,
     * camera and call. An empty grantResults, which the platform returns when the request is
     * interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 102:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) imageChooser();
                else if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
                break;

            case 103:
                if(mWebView != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"notification\")");
                    } else {
                        mWebView.loadUrl("javascript:checkPermittion(\"N\", \"notification\")");
                    }
                }
                break;

            case 104:
                if(mWebView != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"camera\")");
                    } else {
                        mWebView.loadUrl("javascript:checkPermittion(\"N\", \"camera\")");
                    }
                }
                break;

            case 105:
                if(mWebView != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"call\")");
                    } else {
                        mWebView.loadUrl("javascript:checkPermittion(\"N\", \"call\")");
                    }
                }
                break;
        }
    }
}
