package com.sydeno.app.kunglin.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydeno.app.kunglin.common.CamZone;

/**
 * Main's home page. It shares MyFragment's web view handling and only differs in the page it
 * starts with, being the home, and loading the url that resetBlankWebview left.
 */
public class MainFragment extends MyFragment {
    private final String URL_MAIN = "https://portal.example/m/main/main.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mMainCallbacks.setHome(true);
        mMainCallbacks.setWebView(mWebView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(CamZone.camZone.mNewWebUrl)) {
            mWebView.loadUrl(CamZone.camZone.mNewWebUrl);
            CamZone.camZone.mNewWebUrl = "";
        }
    }

    @Override
    protected String getStartUrl() {
        return URL_MAIN;
    }

    public void callUrl(String url) {
        mWebView.loadUrl(url);
    }
}
