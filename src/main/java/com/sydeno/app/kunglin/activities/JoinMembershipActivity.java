/*
 * Hosts a sign-up and identity-check web page in a WebView and turns the page's custom-scheme
 * links, popups and JavaScript dialogs into native actions. onCreate reads three string extras and
 * configures the WebView with JoinWebViewClient and JoinWebChromeClient. It then either POSTs
 * those extras with an auth key or loads the join page plainly. JoinWebViewClient routes each
 * navigation: "czapp" links go to schemeAction, "intent:" links go to externalLinks, and all other
 * links go to externalAction, which handles only tel: links. Fields carry state between callbacks:
 * mRefreshUrl is set when a page finishes and reloaded on swipe, and mTelUrl holds a number while
 * the call-permission request is pending.
 */
package com.sydeno.app.kunglin.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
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

import java.net.URISyntaxException;

/**
 * The joinOk and logout schemes finish with RESULT_OK, while leaving through back or the close
 * button reports RESULT_CANCELED.
 */
public class JoinMembershipActivity extends BaseActivity {
    public final String URL_JOIN_SYDENO = "https://app.example/m/common/joinAuth.php";        // 회원가입 로그인 - 본인인증
    private String kakaoId;                 // 카카오 uid
    private String kakaoName;               // 카카오 닉네임
    private String kakaoEmail;              // 카카오 이메일

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout l_close;            // 닫기 버튼
    private WebView mWebView;                  // 웹뷰
    private WebView mWebViewPop;               // POPUP WEBVIEW
    private String mRefreshUrl;                // 새로고침 URL
    private boolean mIsRefresh = false;        // SwipeRefreshLayout 리프레시 여부
    private String mMessage;
    private String mTelUrl;                    // 전화 권한 허용 후 걸 번호
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is drawn edge to edge, so the insets listener registered below pads root_view by
        // the system-bar sizes to keep the page out from under the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_join_memebership);

        // On API 34 and up the status bar is made transparent with dark icons, leaving the padded
        // root view's background visible behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }

        Utils.printLogD("devlog", "join onCreate");
        // The order matters: initData must run before setData, which reads the extras and
        // mContext. initLayout must run before initWebViewSetting and btnListener, which use the
        // views it looks up.
        initData();
        initLayout();
        initWebViewSetting();
        setData();
        btnListener();

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_view), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

    }


    @Override
    public void onBackPressed() {
        Utils.printLogD("devlog", "join onBackPressed");
        if(!TextUtils.isEmpty(mMessage)) {
            // A pending message is handed back to the page's layer_close function instead of
            // navigating, then cleared, so the next back press falls through to history or
            // closing.
            String url = "javascript:layer_close(\"" + mMessage + "\")";
            mWebView.loadUrl(url);
            mMessage = "";
            if(mIsRefresh) mSwipeRefreshLayout.setEnabled(true);
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // Closing this way reports RESULT_CANCELED and slides the screen out to the right.
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            overridePendingTransition(R.anim.resume_view, R.anim.slide_to_right);
        }

    }

    private void initData() {
        mContext = this;
        kakaoId = getIntent().getStringExtra("key_kidx");
        kakaoName = getIntent().getStringExtra("key_kname");
        kakaoEmail = getIntent().getStringExtra("key_kemail");
    }

    private void initLayout() {
        l_close = findViewById(R.id.l_close);
        mWebView = findViewById(R.id.wb_main);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);        // Swipe Refresh 이벤트 등록
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.color_black, R.color.colorPrimary, R.color.colorPrimary);  // 새로고침 아이콘 색상아이디
        // Swipe refresh starts off and is only re-enabled from onBackPressed when mIsRefresh is
        // set.
        mSwipeRefreshLayout.setEnabled(false);      // 최초 진입시에는 Swipe refresh 이벤트 막음
    }

    /**
     *  WebView setting
     */
    private void initWebViewSetting() {

        mWebView.getSettings().setJavaScriptEnabled(true);                  // JavaScript enable
        mWebView.getSettings().setLoadWithOverviewMode(true);               // 페이지 전체 크기 맞추기
        mWebView.getSettings().setUseWideViewPort(true);                    // pc버전으로 페이지 만들기
        mWebView.getSettings().setDomStorageEnabled(true);                  // JavaScript storage enable
        mWebView.getSettings().setSupportZoom(true);                        // 화면 확대/축소되도록
        mWebView.getSettings().setTextZoom(100);
        // Together with multiple-window support, this routes window.open calls from the page to
        // onCreateWindow instead of replacing the current page.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setWebViewClient(new JoinWebViewClient());
        mWebView.setWebChromeClient(new JoinWebChromeClient());
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);


    }

    private void setData() {
        // When a key_kidx extra exists, the page is opened with a form-encoded POST. kName and
        // kEmail are passed through Uri.encode, while kIDX and authkey are appended as they are;
        // for example, id 123 and name "a b" give "kIDX=123&kName=a%20b&kEmail=...&authkey=...".
        if (!TextUtils.isEmpty(kakaoId)) {
            DataGetter mDataGetter = new DataGetter();
            String authKey = mDataGetter.getAuthKey(mContext);
            String postdata = "kIDX=" + kakaoId + "&kName=" + Uri.encode(kakaoName) + "&kEmail=" + Uri.encode(kakaoEmail) + "&authkey=" + authKey;
            mWebView.postUrl(URL_JOIN_SYDENO, postdata.getBytes());
        } else {
            mWebView.loadUrl(URL_JOIN_SYDENO);
        }

    }

    private void btnListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads the last URL recorded in onPageFinished, so a swipe refreshes whatever
                // page is currently showing.
                mWebView.loadUrl(mRefreshUrl);
            }
        });

        l_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private class JoinWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Utils.printLogD("devlog", "join url > " + url);
            // A czapp link is acted on only when the current page passes Utils.isAppPage. In
            // either case the method returns true, so the WebView never tries to load the custom
            // scheme itself.
            if (url.startsWith("czapp")) {
                if (Utils.isAppPage(view.getUrl())) schemeAction(url);
            } else if (url.startsWith("intent:")) {
                // Returning false from either helper lets the WebView load the URL itself.
                // externalAction returns false for anything that isn't tel:, so ordinary http(s)
                // pages stay inside this WebView.
                return externalLinks(url);                  // intent 링크 연결
            } else {
                return externalAction(url);                 // 전화 연결
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Stops the spinner when the load came from a swipe refresh.
                if (mSwipeRefreshLayout.isRefreshing()) {               // 새로고침하면서 발생된 이벤트라면, 새로고침만 멈추게.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // Remembers the finished URL as the target for the next swipe refresh.
                mRefreshUrl = url;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     *  웹뷰 chromeClient
     */
    private class JoinWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // Replaces the page's alert() with a native dialog. The page's script stays blocked
            // until result.confirm() is called, and the dialog is not cancelable, so it can only
            // be closed with its button.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_confirm_ok, new DialogInterface.OnClickListener() {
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
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Maps confirm() to a native yes/no dialog: yes returns true to the page's script and
            // no returns false.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_confirm_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(R.string.dialog_confirm_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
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
            // Each window.open gets a new WebView shown in a full-screen Dialog. Only the newest
            // popup is kept in mWebViewPop, and its plain WebViewClient keeps links inside the
            // popup.
            mWebViewPop = new WebView(view.getContext());
            WebSettings set = mWebViewPop.getSettings();
            set.setJavaScriptEnabled(true);
            set.setJavaScriptCanOpenWindowsAutomatically(true);

            mWebViewPop.setWebViewClient(new WebViewClient());

            final Dialog dialog = new Dialog(view.getContext());

            dialog.setContentView(mWebViewPop);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);
            dialog.show();

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back inside the popup walks its own history first, and then dismisses the
                    // dialog and destroys the popup WebView. The event is consumed only on
                    // ACTION_DOWN, so the matching key-up does nothing more.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mWebViewPop.canGoBack()) {
                            mWebViewPop.goBack();
                        } else {
                            dialog.dismiss();
                            mWebViewPop.destroy();
                        }
                        return true;
                    }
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

            // 웹뷰 안에서 새창웹뷰 작업시.
            // 팝업창(WebView)을 웹 메인 화면에 추가.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // Hands the popup WebView to the opener through the transport and sends the message,
            // which completes the window creation. Returning true tells the WebView a window was
            // supplied.
            transport.setWebView(mWebViewPop);
            resultMsg.sendToTarget();

            return true;
        }

    }

    /**
     *  스킴액션 :  joinOk 는 path 를 /// 구분자로 나눔.
     */
    public void schemeAction(String url) {
        String data = "";
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();
        path = TextUtils.isEmpty(path) ? "" : path.substring(1);
        if (!TextUtils.isEmpty(query)) {
            data = path + "?" + query;
        } else {
            data = path;
        }
        if (host != null && !TextUtils.isEmpty(host)) {

        // Hosts that match no case are ignored.
        switch (host) {
            case "closeWebview":                        //  웹뷰 종료
                finish();
                overridePendingTransition(R.anim.resume_view, R.anim.slide_to_right);
                break;

            case "newBlankWebview":                     // 새창웹뷰
                if (!TextUtils.isEmpty(path) && (path.contains("http://") || path.contains("https://"))) {
                    Gson gson = new Gson();
                    WebSchemeInfo schemeInfo = gson.fromJson(data, WebSchemeInfo.class);
                    Intent intent = new Intent(this, NewWebViewActivity.class);
                    intent.putExtra("key_web_url", schemeInfo.getUrl());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.pause_view);
                }
                break;

            case "resetBlankWebview":
                if (!TextUtils.isEmpty(path) && (path.contains("http://") || path.contains("https://"))) {
                    Gson gson = new Gson();
                    WebSchemeInfo schemeInfo = gson.fromJson(data, WebSchemeInfo.class);
                    // Stores the URL in the shared CamZone.camZone object instead of opening
                    // anything here.
                    CamZone.camZone.mNewWebUrl = schemeInfo.getUrl();
                }
                break;
            // Unlike the two cases above, there is no http check here; the payload's url goes
            // straight to an ACTION_VIEW intent, so an external app handles it.
            case "windowOpen":
                Gson gson = new Gson();
                WebSchemeInfo schemeInfo = gson.fromJson(data, WebSchemeInfo.class);
                Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse(schemeInfo.getUrl()));
                startActivity(browser);

                break;

            case "login":                                   // 로그인 하러 가기
            case "logout":                                  // 로그아웃
                // Both hosts open LoginActivity. Only logout also deletes the stored user info and
                // finishes with RESULT_OK, so login keeps this screen underneath.
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                startActivity(loginIntent);
                if (host.equals("logout")) {
                    new DBManger().deleteUserInfo(mContext);
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case "joinOk":
                // The path is split on "///" into two values for insertUserId; with "abc///def"
                // these are "abc" and "def", after which the join is reported as RESULT_OK.
                if (!TextUtils.isEmpty(path) && path.contains("///")) {
                    String[] value = path.split("///");
                    new DBManger().insertUserId(mContext, value[0], value[1]);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}

    /**
     * Handles intent: links by viewing the intent's data URI; if that fails, it sends the user to
     * the store page of the named package.
     */
    public boolean externalLinks(String url) {
        // #Intent; 위치
        int end = url.indexOf("#Intent;");
        // Without the "#Intent;" marker the URL is not treated as an intent link, and false lets
        // the WebView load it.
        if (end < 0) {
            return false;
        }
        Intent intent = null;
        try {
            // 존재하면 실행
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Only the data URI of the parsed intent is used, in a new ACTION_VIEW intent, so the
            // parsed component and extras are dropped.
            startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()));
        } catch (ActivityNotFoundException | URISyntaxException e) {
            //intentData 문장중에 추출할 시작점 결정.
            int start = end + "#Intent;".length();

            //end 의 ; 시작.
            end = url.indexOf(";end;");
            // intentData end의전까지.
            if (end < 0) {
                // Without ";end;" the package text runs to the end of the URL.
                end = url.length();
            }

            String intentData = url.substring(start, end);
            if (intentData.startsWith("package=")) {
                intentData = intentData.substring("package=".length());
            }
            if (intent != null && intent.getPackage() != null) {
                intentData = intent.getPackage();
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intentData)));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        // Returns true after the fallback as well, so the WebView never loads the intent: URL
        // itself.
        return true;
    }


    public boolean externalAction(String url) {
        if (url.startsWith("tel:")) {       // 전화걸어주기
            // With CALL_PHONE granted, the number is dialed directly through ACTION_CALL, without
            // the dialer's confirmation screen.
            if(checkPermission(this, Manifest.permission.CALL_PHONE)) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
                return true;
            } else {
                // Keeps the URL so onRequestPermissionsResult can dial it after the grant; request
                // code 3 ties the answer back to this call.
                mTelUrl = url;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
                }
                // Returns true even while the permission is pending, so the WebView does not try
                // to load the tel: URL.
                return true;
            }

        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant for request 3, the saved URL is passed to externalAction again, which now
        // takes the permitted branch and dials. A denial does nothing.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            externalAction(mTelUrl);          // 허용되면 전화 연결
        }
    }
}
