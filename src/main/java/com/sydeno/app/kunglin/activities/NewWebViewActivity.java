/*
 * Hosts a web page screen that loads a URL from the launching intent, or posts signed login fields
 * to a push or deep-link entry page, and mirrors chat state into the shared CamZone.camZone object
 * from the lifecycle callbacks and page loads. NewWebViewClient routes each navigation: "czapp"
 * URLs go to schemeAction, URLs containing chatNo update chat state, "intent:" URLs go to
 * externalLinks, and "tel:" URLs go to externalAction. NewWebChromeClient supplies native alert
 * and confirm dialogs, popup windows inside a Dialog, the file chooser (camera permission, then
 * imageChooser, then onActivityResult) and full-screen video through onShowCustomView and
 * hideCustomView. Permission answers arrive in onRequestPermissionsResult by request code, which
 * either resumes the pending action or reports Y or N to the page's checkPermittion JavaScript.
 * The back callback unwinds in a fixed order: full-screen video, open layer, work menu, web
 * history, then the activity itself.
 */
package com.sydeno.app.kunglin.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.CamZone;
import com.sydeno.app.kunglin.common.Utils;
import com.sydeno.app.kunglin.database.DBManger;
import com.sydeno.app.kunglin.model.WebSchemeInfo;
import com.sydeno.app.kunglin.network.DataGetter;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.apache.http.util.EncodingUtils;

/**
 * One instance per opened page; newBlankWebview in schemeAction stacks another instance of this
 * same activity on top of the current one.
 */
public class NewWebViewActivity extends BaseActivity {
    private Context mContext;
    private WebView mWebView, mWebViewPop;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout l_subLayout, l_transparent;
    private LinearLayout l_camera, l_file, l_picture, l_workMenu;
    /**
     * mRefreshUrl starts as the key_web_url extra and is overwritten by every onPageFinished, so
     * pull-to-refresh reloads the last finished page; a non-empty mMessage makes back call
     * layer_close instead of navigating; mTelUrl keeps a tel: URL until CALL_PHONE is granted.
     */
    private String mRefreshUrl, mMessage, mPushUrl, mSectionVal, mCValue = "", mZValue = "", mTelUrl;
    private int mOriginalOrientation;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private ValueCallback<Uri> mUploadMessage = null;
    /**
     * Set by onShowFileChooser and answered then cleared by onActivityResult, a denied camera
     * permission or unmounted storage, so each page file request gets exactly one answer on those
     * paths.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Holds "file:" plus the absolute path of the last camera target file; getResultUri falls back
     * to it when the picker returns no data.
     */
    private String mCameraPhotoPath;

    /**
     * When true, closing a page layer with back re-enables pull-to-refresh.
     */
    private boolean mIsRefresh = false;
    private boolean isScreenOn = true;
    /**
     * Saved in onSaveInstanceState so a recreated activity can re-lock landscape while a video was
     * full screen.
     */
    private boolean mIsFullscreen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 엣지 투 엣지 활성화
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_new_webview);
        // If a chat screen is already marked active when this one is created, isReplaceChating
        // tells onStop not to clear isChating and makes the next onDestroy consume the flag
        // instead of wiping isChating and mChatNo.
        if(CamZone.camZone.isChating){
            CamZone.camZone.isReplaceChating = true;
            Utils.printLogD("chicest","isChating is true onCreate");
        }

        // 현재 화면 방향 저장
        mOriginalOrientation = getRequestedOrientation();
        // ★ 2. 저장된 상태가 있다면 복구 (백그라운드 갔다 온 경우 등)
        if (savedInstanceState != null) {
            // Only the orientation lock comes back; mCustomView is null in the new instance, so
            // hideCustomView does nothing until another custom view is shown.
            mIsFullscreen = savedInstanceState.getBoolean("is_fullscreen", false);
            if (mIsFullscreen) {
                // 화면 방향을 가로로 강제 고정
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // Applied only on Android 14 and later: dark status bar icons over a transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // initData must run first because initLayout reads the extras it stores, and btnListener
        // needs the refresh layout that initLayout finds.
        initData();
        initLayout();
        btnListener();
        setupBackPressedDispatcher();

        // 시스템 바 영역에 맞춰 뷰 패딩을 조정하는 코드 (OnApplyWindowInsetsListener)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_view), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pads the root view by the current system bar sizes; the insets are returned
            // unconsumed so child views still receive them.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }
    // ★ 3. 화면 회전 등으로 액티비티가 죽기 전에 상태 저장
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putBoolean("is_fullscreen", mIsFullscreen);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.printLogD("chicest","화면 회전 : "+newConfig.orientation);
    }

    @Override
    protected void onStop() {
        Utils.printLogD("chicest","isChating is false onStop");
        // Leaving the screen clears the chat flag unless a replacing chat screen was created on
        // top.
        if(!CamZone.camZone.isReplaceChating) {
            CamZone.camZone.isChating = false;
        }
        // A missing PowerManager is treated as screen off.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(powerManager!=null){
            isScreenOn = powerManager.isScreenOn();
        } else {
            isScreenOn = false;
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        Utils.printLogD("chicest","isChating is onStart");
        // Runs after onCreate and on every return to the foreground, so isChating is true whenever
        // this screen is visible, even if initLayout just cleared it for a non-chat URL.
        CamZone.camZone.isChating = true;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Utils.printLogD("chicest","isChating is false onDestory");
        // The flag set by a replacing instance is consumed here exactly once, so the following
        // destroy clears chat state normally.
        if(!CamZone.camZone.isReplaceChating){
            CamZone.camZone.isChating = false;
            CamZone.camZone.mChatNo = "";
        } else {
            CamZone.camZone.isReplaceChating = false;
        }
        super.onDestroy();
    }

    private void initData(){
        mContext = this;
        // Any of these extras may be absent and then become null; every later check uses
        // TextUtils.isEmpty, which treats null as empty.
        mRefreshUrl = getIntent().getStringExtra("key_web_url");
        mPushUrl = getIntent().getStringExtra("key_new_push_url");
        mSectionVal = getIntent().getStringExtra("key_section_val");
        mCValue = getIntent().getStringExtra("key_deep_link_c");
        mZValue = getIntent().getStringExtra("key_deep_link_z");
    }


    private void initLayout(){
        mWebView = findViewById(R.id.wb_main);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        l_subLayout = findViewById(R.id.l_sub_layout);
        l_transparent = findViewById(R.id.l_transparent);
        l_camera = findViewById(R.id.l_camera);
        l_file = findViewById(R.id.l_file);
        l_picture = findViewById(R.id.l_picture);
        l_workMenu = findViewById(R.id.l_work_menu);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.color_white, R.color.colorPrimary, R.color.colorPrimary);
        // Pull-to-refresh starts disabled; the only shown place that re-enables it is the back
        // handler when mIsRefresh is true.
        mSwipeRefreshLayout.setEnabled(false);
        mWebView.clearCache(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Needed for onCreateWindow in NewWebChromeClient to be called for target=_blank links and
        // window.open.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setWebViewClient(new NewWebViewClient());
        mWebView.setWebChromeClient(new NewWebChromeClient());
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Keeps page text at 100% regardless of the system font scale.
        mWebView.getSettings().setTextZoom(100);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//자바스크립트 사용
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // key_web_url takes precedence; the push and deep-link posts run only without it, and if
        // both of those apply, the second postUrl replaces the first load.
        if(!TextUtils.isEmpty(mRefreshUrl)){
            mWebView.loadUrl(mRefreshUrl);
            if(mRefreshUrl.contains("roomChat")){
                // Splits on '=' and '&' and takes the second piece, which is the value of the
                // first query parameter whatever its name; for "…/roomChat?room=123&x=1" the
                // pieces are "…/roomChat?room", "123", "x", "1", so chatRoomCode is "123".
                String[] roomNum = mRefreshUrl.split("[=&]");
                String chatRoomCode = roomNum.length > 1 ? roomNum[1] : null;
                if(chatRoomCode!=null && chatRoomCode.length()>0){
                    CamZone.camZone.isChating = true;
                    CamZone.camZone.chatRoomCode = chatRoomCode;
                }
            } else {
                // A non-chat start URL clears the room code; onStart later sets isChating back to
                // true.
                CamZone.camZone.isChating = false;
                CamZone.camZone.chatRoomCode = "";
            }
        } else {
            if(!TextUtils.isEmpty(mPushUrl)){
                String user_id = new DBManger().getUserId(mContext);
                DataGetter dataGetter = new DataGetter();
                // The auth key is the current date string joined with the main key and passed
                // through DataGetter.Encrypt, so it differs from one date to the next.
                String pass = Utils.getCurrentDate()+dataGetter.getMainKey(mContext);
                String authKey = dataGetter.Encrypt(pass);
                // Every form value is URL-encoded before the body is built: memid, authkey, pIdx
                // from the section extra and cURL from the push URL.
                String PostData = "memid="+ Uri.encode(user_id) + "&authkey=" + Uri.encode(authKey) + "&pIdx=" + Uri.encode(mSectionVal) + "&cURL=" + Uri.encode(mPushUrl);
                mWebView.postUrl("https://school-portal.example/m/push/push_connect.php", EncodingUtils.getBytes(PostData, "BASE64"));
            }
            if(!TextUtils.isEmpty(mCValue) || !TextUtils.isEmpty(mZValue)){
                String user_id = new DBManger().getUserId(mContext);
                DataGetter dataGetter = new DataGetter();
                String pass = Utils.getCurrentDate()+dataGetter.getMainKey(mContext);
                String authKey = dataGetter.Encrypt(pass);
                // Unlike the push body, these values are not encoded; the deep-link extras are
                // appended as they are and so must already be "name=value" text.
                String PostData = "memid="+ user_id + "&authkey=" + authKey + "&"+ mCValue + "&" + mZValue;
                mWebView.postUrl("https://school-portal.example/m/czapp/deeplinkConnect.php", EncodingUtils.getBytes(PostData, "BASE64"));
            }
        }

        // 롱클릭 무시
        mWebView.setOnLongClickListener((v) -> true);
        // 클릭 시 아무 동작 없음
        mWebView.setOnClickListener((v) -> {
        });
    }
    private void btnListener(){

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whatever onPageFinished last stored, not necessarily the URL the screen
                // was opened with.
                mWebView.loadUrl(mRefreshUrl);
            }
        });

    }

    private void setupBackPressedDispatcher() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // ★ 1. 전체 화면(영상 시청 중)이면 'X'버튼처럼 동작하게 함
                if (mCustomView != null) {
                    hideCustomView();
                    return; // 액티비티를 닫지 않고 여기서 종료
                }
                if(!TextUtils.isEmpty(mMessage)){
                    // The message is placed inside double quotes in a javascript: URL without
                    // escaping, then cleared so the next back press falls through to the other
                    // cases.
                    mWebView.loadUrl("javascript:layer_close(\"" + mMessage + "\")");
                    mMessage = "";
                    if(mIsRefresh){
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                } else {
                    if(CamZone.camZone.mIsShowMenu){
                        // An open work menu is closed before any history navigation.
                        hideWorkMenu();
                    } else {
                        if (mWebView.canGoBack()){
                            mWebView.goBack();
                            Utils.printLogD("chicest", "press backKey");
                            Utils.printLogD("chicest", "isChating : "+CamZone.camZone.isChating);
                            Utils.printLogD("chicest", "mChatNo : "+CamZone.camZone.mChatNo);
                            // Any step back in history clears the chat flag, since the previous
                            // page may not be a chat.
                            if(CamZone.camZone.isChating){
                                CamZone.camZone.isChating = false;
                            }
                        } else {
                            finish();
                            // Exit animation mirrors the slide-in used when newBlankWebview opens
                            // a new instance.
                            overridePendingTransition(R.anim.resume_view, R.anim.slide_to_right);
                        }
                    }
                }
            }
        });
    }

    private void checkChatNo(String url){
        Uri uri = Uri.parse(url);
        // For "…?chatNo=42" this stores "42" in mChatNo and marks chat active; an absent or empty
        // parameter changes nothing.
        String chatNo = uri.getQueryParameter("chatNo");
        if(!TextUtils.isEmpty(chatNo)){
            try {
                CamZone.camZone.mChatNo = chatNo;
                CamZone.camZone.isChating = true;
                Utils.printLogD("chicest","isChating is true");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private class NewWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Utils.printLogD("chicest","should : >"+url);
            // czapp URLs are always consumed (true) so the WebView never tries to load them, but
            // they are acted on only when Utils.isAppPage accepts the current page URL.
            if(url.startsWith("czapp")){
                if(Utils.isAppPage(view.getUrl())) schemeAction(url);
                return true;
            } else {
                // Checked before the intent: and tel: branches, so any URL containing chatNo is
                // recorded and then loaded in the WebView.
                if(url.contains("chatNo")){
                    checkChatNo(url);
                    return false;
                }
                if(url.startsWith("intent:")){
                    return externalLinks(url);
                } else {
                    // externalAction claims only tel: URLs; it returns false for everything else,
                    // so ordinary http(s) links load in place.
                    return externalAction(url);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Keeps the refresh target in step with in-page navigation and redirects.
                mRefreshUrl = url;
                //채팅 화면이 해당 url인 경우
                //채팅 번호를 삭제
                if(url.contains("chatList")){
                    if(CamZone.camZone.isChating){
                        CamZone.camZone.isChating = false;
                        if(!TextUtils.isEmpty(CamZone.camZone.mChatNo))
                            CamZone.camZone.mChatNo = "";
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private class NewWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message , JsResult result) {
            // The dialog cannot be cancelled, so the only way out is the button, which calls
            // result.confirm and unblocks the page's alert call.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_confirm_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url,String message, final JsResult result) {
            // Yes maps to result.confirm (page's confirm returns true) and No to result.cancel
            // (false); cancelling is disabled so one of the two always runs.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_confirm_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(R.string.dialog_confirm_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Each popup replaces mWebViewPop; the key listener below reads the field, so it acts
            // on the most recently created popup.
            mWebViewPop = new WebView(view.getContext());
            mWebViewPop.getSettings().setJavaScriptEnabled(true);
            mWebViewPop.setWebViewClient(new WebViewClient());

            Dialog dialog = new Dialog(view.getContext());
            dialog.setContentView(mWebViewPop);

            // The dialog window params are resized to full screen after setContentView and before
            // show.
            ViewGroup.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
            dialog.show();

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back steps through the popup's own history first; only when it has none is
                    // the dialog dismissed and the popup WebView destroyed.
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mWebViewPop.canGoBack())
                            mWebViewPop.goBack();
                        else {
                            dialog.dismiss();
                            mWebViewPop.destroy();
                        }
                        return true;
                    } else
                        return false;
                }
            });

            mWebViewPop.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onCloseWindow(WebView window) {
                    dialog.dismiss();
                    window.destroy();
                }
            });

            ((WebView.WebViewTransport)resultMsg.obj).setWebView(mWebViewPop);
            resultMsg.sendToTarget();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The camera permission is checked first because the chooser includes a camera capture
            // intent; on request code 102 onRequestPermissionsResult either opens the chooser or
            // answers null.
            mFilePathCallback = filePathCallback;
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(NewWebViewActivity.this ,new String[]{Manifest.permission.CAMERA}, 102);
            } else {
                imageChooser();
            }
            // Returning true promises the WebView that mFilePathCallback will be answered later.
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            //이미 전체 화면 상태라면 무시 (중복 실행 방지)
            if(mCustomView != null) {
                // A second custom view while one is showing is dismissed at once through its own
                // callback, leaving the first in place.
                callback.onCustomViewHidden();
                return;
            }
            //변수 저장
            mCustomView = view;
            mCustomViewCallback = callback;

            // 전체 화면 플래그 켬
            mIsFullscreen = true;

            //WebView 숨기고 CustomView(비디오 재생 화면) 보여주기
            mWebView.setVisibility(View.GONE);

            // 상태바, 네비게이션바 숨기기
            WindowInsetsController controller = getWindow().getInsetsController();
            // getInsetsController exists only on Android 11 and later; bars hidden this way
            // reappear briefly on a swipe.
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
            // 전체화면 뷰를 레이아웃에 추가
            ViewGroup rootView = findViewById(android.R.id.content);
            if (rootView != null) {
                // The video view is laid over android.R.id.content while the WebView is GONE;
                // hideCustomView removes it from the same parent.
                rootView.addView(mCustomView);
            }
            // 화면 방향을 가로로 고정 (영상 감상을 위해)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // hideCustomView already calls the stored CustomViewCallback before this super call.
            hideCustomView();
            super.onHideCustomView();
        }

    }

    private void showWorkMenu(){
        // The shared mIsShowMenu flag becomes true only when the slide-in animation ends, so it
        // stays false during the 300 ms animation.
        if(CamZone.camZone.mIsShowMenu){
            return;
        } else {
            l_subLayout.setVisibility(View.VISIBLE);
            l_transparent.setVisibility(View.VISIBLE);
            ((TransitionDrawable) l_transparent.getBackground()).startTransition(300);

            // Slides the menu from 1100 px below its place up to its resting position.
            Animation translateAnimation = new TranslateAnimation(0, 0, 1100, 0);
            translateAnimation.setDuration(300);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    l_workMenu.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    CamZone.camZone.mIsShowMenu = true;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            l_workMenu.startAnimation(translateAnimation);
        }
    }

    private void hideWorkMenu(){
        if(CamZone.camZone.mIsShowMenu){
            ((TransitionDrawable) l_transparent.getBackground()).reverseTransition(300);
            // Slides the menu 1100 px down while the background fade is reversed over the same 300
            // ms.
            Animation translateAnimation = new TranslateAnimation(0, 0, 0, 1100);
            translateAnimation.setDuration(300);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The flag is cleared as the slide-out starts, so a back press during the
                    // animation goes on to history or exit.
                    CamZone.camZone.mIsShowMenu = false;
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Views are hidden only after the slide finishes so the menu stays visible
                    // while it moves.
                    l_transparent.setVisibility(View.INVISIBLE);
                    l_workMenu.setVisibility(View.GONE);
                    l_subLayout.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            l_workMenu.startAnimation(translateAnimation);
        } else {
            return;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void hideCustomView() {
        // Safe to call when nothing is full screen, which is how the back handler and
        // onHideCustomView can both reach it.
        if (mCustomView == null) return;

        // 전체 화면 플래그 끔
        mIsFullscreen = false;

        // 상태바, 네비게이션바 다시 보이기
        WindowInsetsController controller = getWindow().getInsetsController();
        if (controller != null) {
            controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        }
        // 화면 방향을 다시 세로로 변경
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 전체화면 뷰 레이아웃에서 제거
        ViewGroup rootView = findViewById(android.R.id.content);
        if (rootView != null && mCustomView != null) {
            rootView.removeView(mCustomView);
        }
        // 1. WebView 다시 보이게 처리
        mWebView.setVisibility(View.VISIBLE);

        // 2. 콜백 실행 (WebView에 종료를 알림)
        if (mCustomViewCallback != null) {
            // Tells the WebView the custom view is gone only after it has been removed and the
            // WebView shown again.
            mCustomViewCallback.onCustomViewHidden();
        }

        // 3. 변수 초기화
        mCustomView = null;
        mCustomViewCallback = null;
    }

    private void imageChooser() {

        // check if external storage is mounted
        String state = Environment.getExternalStorageState();
        // Without mounted external storage the page's file request is answered with null right
        // away so it does not wait forever.
        if (!TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // create temp file to save camera's picture
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // create the file to save image
                File photoFile = Utils.createImageFile(this);
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.sydeno.app.kunglin.fileprovider", photoFile));
            } catch (IOException e) {
                // If the file cannot be created the camera intent is still offered, just without
                // an output target.
                e.printStackTrace();
            }
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        // The gallery intent allows several images; the camera intent is offered beside it as an
        // extra chooser entry.
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent[] intentArray;
        intentArray = new Intent[]{takePictureIntent};
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        // Request code 101 is the one onActivityResult matches to deliver files to
        // mFilePathCallback.
        startActivityForResult(chooserIntent, 101);
    }

    private Uri getResultUri(Intent data) {
        Uri result = null;
        // No data string usually means the camera was used, so the saved camera path is returned;
        // the result is null if no camera file was ever created.
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            // if there is not data, then we may have taken a photo
            if (mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
            }
        } else {
            String filePath = data.getDataString();
            result = Uri.parse(filePath);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // With no pending page callback the result is passed on to the base class and
                // nothing else happens.
                if (mFilePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Uri[] results = getMultipleResultUris(intent);
                mFilePathCallback.onReceiveValue(results);
            } else if (mFilePathCallback != null) {
                // A cancelled or failed pick still answers the page with null so its file input
                // can be used again.
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private Uri[] getMultipleResultUris(Intent intent) {
        if(intent == null) {
            // A null intent, as camera apps can return, falls back to the saved camera file.
            return new Uri[]{getResultUri(intent)};
        } else if (intent.getClipData() != null) { // checking multiple selection or not
            // ClipData is present for multi-select; picking 3 images gives an array of 3 URIs in
            // selection order.
            final int numSelectedFiles = intent.getClipData().getItemCount();
            Uri[] results = new Uri[numSelectedFiles];
            for (int i = 0; i < numSelectedFiles; i++) {
                results[i] = intent.getClipData().getItemAt(i).getUri();
            }
            return results;
        } else if(intent.getData()!=null){
            return new Uri[]{intent.getData()};
        } else {
            // Neither ClipData nor data: the single result is the camera file URI, or null.
            return new Uri[]{getResultUri(intent)};
        }
    }

    public boolean externalLinks(String url) {
        Intent intent = null;
        // URLs without the "#Intent;" marker return false so the WebView handles them itself.
        int start = url.indexOf("#Intent;");
        if(start < 0) {
            return false;
        }
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Only the data URI of the parsed intent is used for the first attempt; its package
            // and component are not applied.
            startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()));
        } catch (ActivityNotFoundException | URISyntaxException ex) {
            int end = url.indexOf(";end;");
            // On failure the text between "#Intent;" and ";end;" (or to the end of the URL) is
            // used as a store id, with a leading "package=" stripped.
            String intentData = url.substring(start + "#Intent;".length(), end < 0 ? url.length() : end);
            if(intentData.startsWith("package=")) {
                intentData = intentData.substring("package=".length());
            }
            // When parsing succeeded and the intent names a package, that package replaces the
            // text-scraped value.
            if(intent != null && intent.getPackage() != null) {
                intentData = intent.getPackage();
            }
            // go to Marketplace
            Intent getMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intentData));
            try {
                startActivity(getMarket);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Returns true on every path past the marker check, so the WebView never loads intent:
        // URLs itself.
        return true;
    }

    public boolean externalAction(String url){
        if(url.startsWith("tel:")){  //전화
            // With CALL_PHONE granted the number is dialled directly with ACTION_CALL.
            if(checkPermission(mContext, Manifest.permission.CALL_PHONE)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(intent);
                return true;
            } else {    // 전화 권한 요청, 허용되면 onRequestPermissionsResult 에서 전화를 건다
                // The URL is kept so onRequestPermissionsResult can call this method again with it
                // after request code 3 is granted.
                mTelUrl = url;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    //권한을 거부한 사용자가 다시 요청할 때
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
                } else {
                    //권한을 처음 요청할 때
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
                }
                return true;
            }
        }
        // Non-tel URLs return false, letting the WebView load them.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 102){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Camera granted: open the chooser for the file request that was waiting.
                imageChooser();
            } else if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        } else if(requestCode == 3){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // The saved tel: URL is replayed; with permission now granted externalAction
                // places the call.
                externalAction(mTelUrl);
            }
        } else if(requestCode == 103){
            Utils.printLogD("chicest", "요청 코드 : "+requestCode);
            Utils.printLogD("chicest", "요청 값   : "+ Arrays.toString(grantResults));
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // The page is told the result through checkPermittion with "Y" or "N" and the
                // permission name.
                mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"notification\")");
            } else {
                mWebView.loadUrl("javascript:checkPermittion(\"N\", \"notification\")");
            }
        } else if(requestCode == 104){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"camera\")");
            } else {
                mWebView.loadUrl("javascript:checkPermittion(\"N\", \"camera\")");
            }
        } else if(requestCode == 105){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"call\")");
            } else {
                mWebView.loadUrl("javascript:checkPermittion(\"N\", \"call\")");
            }
        }
    }



    public void schemeAction(String url){
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();       // "czapp"
        String host = uri.getHost();           // "closeWebview"
        String path = uri.getPath();           // "/{...}"
        String query = uri.getQuery();         // 쿼리 값 존재 시 쿼리 문자열
        String message = TextUtils.isEmpty(path) ? "" : path.substring(1);       //맨앞 슬러시 삭제
        String jsonStr = "";
        if(!TextUtils.isEmpty(query)){
            // A '?' inside the JSON, as in a URL with parameters, makes Uri split it into path and
            // query; joining them with '?' restores the full JSON before Gson parses it.
            jsonStr = message+"?"+query;
        } else {
            jsonStr = message;
        }
        Utils.printLogD("chicest","new url", url);
        Utils.printLogD("chicest","new scheme", scheme);
        Utils.printLogD("chicest","new host", host);
        Utils.printLogD("chicest","new path", path);
        Utils.printLogD("chicest","new query", query);
        Utils.printLogD("chicest","new message", message);
        Utils.printLogD("chicest","new jsonStr", jsonStr);
        // Unknown hosts fall through the switch and do nothing.
        if(host!=null && !TextUtils.isEmpty(host)){
            switch (host){
                //새로운 창 열기
                case "newBlankWebview" :
                    // A new activity opens only when the JSON mentions an http or https URL; the
                    // new instance loads the URL taken from the parsed WebSchemeInfo.
                    if(!TextUtils.isEmpty(message) && (message.contains("http://") || message.contains("https://"))){
                        WebSchemeInfo webSchemeInfo = new Gson().fromJson(jsonStr, WebSchemeInfo.class);
                        Intent intent = new Intent(this, NewWebViewActivity.class);
                        intent.putExtra("key_web_url", webSchemeInfo.getUrl());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_to_left, R.anim.pause_view);
                    }
                    break;
                //기존 창의 href 변경하기
                case "resetBlankWebview" :
                    if(!TextUtils.isEmpty(message) && (message.contains("http://") || message.contains("https://"))){
                        WebSchemeInfo webSchemeInfo = new Gson().fromJson(jsonStr, WebSchemeInfo.class);
                        // Only stores the URL in shared CamZone state; this activity does not load
                        // it here.
                        CamZone.camZone.mNewWebUrl = webSchemeInfo.getUrl();
                    }
                    break;
                //블랭크 창 닫기
                case "closeWebview" :
                    finish();
                    overridePendingTransition(R.anim.resume_view, R.anim.slide_to_right);
                    break;
                //외부 브라우저 열기
                case "windowOpen":
                    // Unlike the two cases above, the message is not checked for http before
                    // parsing and opening it in an outside app.
                    WebSchemeInfo webSchemeInfo = new Gson().fromJson(jsonStr, WebSchemeInfo.class);
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(webSchemeInfo.getUrl()));
                    startActivity(browser);
                    break;
                //로그인
                case "login" :
                    startActivity(new Intent(mContext, LoginActivity.class));
                    break;
                //로그아웃
                case "logout" :
                    // Deletes the stored user, then returns RESULT_OK with key_host "logout" so
                    // the activity that started this one for a result can react.
                    DBManger dbManger = new DBManger();
                    dbManger.deleteUserInfo(mContext);
                    Intent intent = new Intent();
                    intent.putExtra("key_host", "logout");
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                //앱 권한 설정 화면 이동
                case "setPermittion":
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    // Request code 1000 is not matched in onActivityResult here, so the return
                    // from settings goes straight to the base class.
                    startActivityForResult(settingsIntent, 1000);
                    break;
                //권한 체크
                case "checkPermittion":
                    // The message is tested with contains in the order notification, camera, call;
                    // the first match wins and the others are skipped.
                    if(!TextUtils.isEmpty(message)){
                        if(message.contains("notification")){
                            int statusPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS);
                            Utils.printLogD("chicest","알림 체크 여부(-1 이면 허용 안함) : "+statusPermission);
                            // Denied: the system prompt is shown and its answer reaches
                            // onRequestPermissionsResult under 103; already granted: the page gets
                            // "Y" at once.
                            if(statusPermission == PackageManager.PERMISSION_DENIED){
                                Utils.printLogD("chicest","알림 체크 팝업 여부 : "+ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS));
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)){
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 103);
                                } else {
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 103);
                                }
                            } else {
                                mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"notification\")");
                            }
                        } else if(message.contains("camera")){
                            int statusPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                            Utils.printLogD("chicest","알림 체크 여부(-1 이면 허용 안함) : "+statusPermission);
                            // Same flow for the camera with request code 104.
                            if(statusPermission == PackageManager.PERMISSION_DENIED){
                                Utils.printLogD("chicest","카메라 체크 팝업 여부 : "+ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 104);
                                } else {
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 104);
                                }
                            } else {
                                mWebView.loadUrl("javascript:checkPermittion(\"Y\", \"camera\")");
                            }
                        } else if(message.contains("call")){
                            int statusPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
                            Utils.printLogD("chicest","전화 체크 여부(-1 이면 허용 안함) : "+statusPermission);
                            // Same flow for phone calls with request code 105.
                            if(statusPermission == PackageManager.PERMISSION_DENIED){
                                Utils.printLogD("chicest","전화 체크 여부 : "+ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE));
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)){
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
            }
        }
    }

}
