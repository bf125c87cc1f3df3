package com.sydeno.app.kunglin.common;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * What MainActivity does for its fragments.
 */
public interface MainCallbacks {
    String schemeAction(String url);

    String getCurrentFragmentType();

    void setCurrentFragmentType(String fragmentType);

    void closeMain();

    void closeDrawerMenu();

    void clickBackKey();

    void setHome(boolean isHome);

    void setWebView(WebView webView);

    boolean isHome();

    boolean isShowingProgress();

    boolean isOpenDrawerMenu();

    boolean externalLinks(String URL);

    boolean externalAction(String actionName);

    void showProgress();

    void hideProgress();

    void showTransparent();

    void hideTransparent();

    void onWebAppConnect();

    void resetFragment(int type);

    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    void onOpenFileChooser(ValueCallback<Uri> uploadMsg, String acceptType);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
