/*
 * Shows a portal page in a WebView and lets the page drive native behaviour. The host activity
 * must implement MainCallbacks, because onAttach casts it; links, file choosers and the back key
 * at the root are all handed to that host. Links starting with "czapp" go to schemeAction, whose
 * reply string decides the fragment's two pieces of state. A reply of "T" or "F" turns
 * pull-to-refresh on or off, and any other reply is kept as an open-layer message. The back key
 * reads that message and closes the layer before it goes back in history.
 */
package com.sydeno.app.kunglin.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.MainCallbacks;
import com.sydeno.app.kunglin.common.Utils;

public class MyFragment extends Fragment {
    /**
     * URL of the last page that finished loading, reloaded by a swipe; null until the first page
     * finishes.
     */
    private String mRefreshUrl;
    /**
     * Non-empty while the page has an open layer; holds the reply from schemeAction that opened
     * it, and is passed back to the page's layer_close on the next back press.
     */
    private String mMessage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected WebView mWebView;
    /**
     * The host activity, set in onAttach, which runs before onCreateView uses it.
     */
    protected MainCallbacks mMainCallbacks;
    private final String URL_MY = "https://portal.example/m/main/my.php";
    /**
     * Whether the page last asked for pull-to-refresh ("T"); kept so the swipe can be turned back
     * on after a layer closes.
     */
    private boolean mIsRefresh = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement MainCallbacks.
        mMainCallbacks = (MainCallbacks)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_web_view, container, false);

        // Order matters: initLayout must find the views before initWebView and btnListener use
        // mWebView and mSwipeRefreshLayout.
        initData();
        initLayout(rootView);
        initWebView();
        btnListener();

        return rootView;
    }

    private void initData() {
        mMainCallbacks.setHome(false);
    }

    private void initLayout(View rootView) {
        mWebView = rootView.findViewById(R.id.wb_main);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.color_black, R.color.colorPrimary, R.color.colorPrimary);
        // Pull-to-refresh stays off until the page sends a scheme link that returns "T".
        mSwipeRefreshLayout.setEnabled(false);
    }

    private void initWebView() {
        // Passing true also deletes cached files on disk, so each new fragment loads the page
        // fresh.
        mWebView.clearCache(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Needed so that window.open and target links reach CampusWebChromeClient.onCreateWindow.
        mWebView.getSettings().setSupportMultipleWindows(true);
        // Keeps page text at 100% whatever the system font scale is.
        mWebView.getSettings().setTextZoom(100);
        mWebView.setWebViewClient(new CampusWebViewClient());
        mWebView.setWebChromeClient(new CampusWebChromeClient());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // Loaded only after both clients are set, so the first page already goes through them.
        mWebView.loadUrl(getStartUrl());
    }

    /**
     * 처음 불러올 페이지
     */
    protected String getStartUrl() {
        // Protected, so a subclass can start on another page; read once, from initWebView.
        return URL_MY;
    }

    private void btnListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the URL saved in onPageFinished; the spinner is stopped when that load
                // finishes.
                mWebView.loadUrl(mRefreshUrl);
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Non-down events are consumed for every key, so each back press acts once, on its
                // down event.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return true;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // With a layer open, back closes it through the page's JavaScript instead of
                    // navigating. For example, mMessage "abc" loads javascript:layer_close("abc").
                    // The message is then cleared so that the next press navigates.
                    if (!TextUtils.isEmpty(mMessage)) {
                        mWebView.loadUrl("javascript:layer_close(\"" + mMessage + "\")");
                        mMessage = "";

                        // The default scheme branch turned the swipe off when the layer opened, so
                        // it is restored here if the page had allowed it.
                        if(mIsRefresh) {
                            mSwipeRefreshLayout.setEnabled(true);
                        }

                        return true;
                    }

                    if (mWebView.canGoBack()) {
                        mWebView.copyBackForwardList();
                        mWebView.goBack();
                    } else {
                        // No history left, so the host decides what back does at the root page.
                        mMainCallbacks.clickBackKey();
                    }
                    return true;
                }
                // Other keys fall through to the WebView's own handling.
                return false;
            }
        });
    }

    private class CampusWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            try {
                // Ends a swipe-triggered reload and records this URL as the one to reload next.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mRefreshUrl = url;
            } catch (Exception e){
                e.printStackTrace();
            }
            super.onPageFinished(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A scheme link is only acted on when the current page passes Utils.isAppPage.
            // Otherwise callback is "", nothing changes, and the link is still swallowed by the
            // final return true.
            if(url.startsWith("czapp")) {
                String callback = Utils.isAppPage(webView.getUrl()) ? mMainCallbacks.schemeAction(url) : "";
                if(!TextUtils.isEmpty(callback)) {
                    // Trace: "T" sets mIsRefresh and enables the swipe; "F" clears both; "OFF"
                    // forgets the open layer. Any other text such as "abc" disables the swipe if
                    // it was on and is stored as mMessage for the back key.
                    switch(callback) {
                        case "T":
                            mIsRefresh = true;
                            mSwipeRefreshLayout.setEnabled(true);
                            break;
                        case "F":
                            mIsRefresh = false;
                            mSwipeRefreshLayout.setEnabled(false);
                            break;
                        case "OFF":
                            mMessage = "";
                            break;
                        default:
                            if(mIsRefresh) {
                                mSwipeRefreshLayout.setEnabled(false);
                            }
                            if(!TextUtils.isEmpty(callback)) mMessage = callback;
                            break;
                    }
                }
            } else if (url.startsWith("intent:")) {
                // Returning false from here would let the WebView load the link itself; the host's
                // answer decides.
                return mMainCallbacks.externalLinks(url);
            } else {
                // Every other link, http(s) included, goes to the host, whose return value decides
                // whether the WebView still loads it.
                return mMainCallbacks.externalAction(url);
            }
            // czapp links are never loaded by the WebView.
            return true;
        }
    }

    private class CampusWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true means the page's JavaScript waits until result is settled. The dialog
            // can't be cancelled, so OK is the only way to release it.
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
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Yes calls confirm, so JavaScript confirm() returns true; No calls cancel, so it
            // returns false. Because the dialog can't be cancelled, one of the two always runs.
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
            // The new window gets a bare WebView that is never added to a layout. The first link
            // it tries to load is sent to an external ACTION_VIEW activity instead. sendToTarget
            // must follow setWebView so the opener receives this view.
            WebView newWebView = new WebView(getActivity());
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            });
            return true;
        }

        /**
         * 파일 업로드용
         * @param filePathCallbackLollipop - 파일경로 콜백
         * @param acceptType - 파일타입
         */
        @SuppressWarnings("unused")
        private void openFileChooser(ValueCallback<Uri> filePathCallbackLollipop, String acceptType) {
            mMainCallbacks.onOpenFileChooser(filePathCallbackLollipop, acceptType);
        }

        /**
         * 파일 업로드용
         * @param filePathCallbackLollipop - 파일경로 콜백
         * @param acceptType - 파일타입
         * @param capture - 사용하지 않음
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> filePathCallbackLollipop, String acceptType, String capture) {
            mMainCallbacks.onOpenFileChooser(filePathCallbackLollipop, acceptType);
        }

        /**
         * 파일 업로드용
         * @param webView - 웹뷰
         * @param filePathCallbackLollipop - 파일경로
         * @param fileChooserParams - 파일타입
         * @return 항상 true
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackLollipop, FileChooserParams fileChooserParams){
            // Returning true tells the WebView the request is taken. The host now owns
            // filePathCallbackLollipop and must call it once, with null to cancel.
            mMainCallbacks.onShowFileChooser(webView, filePathCallbackLollipop, fileChooserParams);
            return true;
        }
    }
}
