/*
 * Robolectric shadow for WebView, enabled per test through @Config(shadows = ...), that records
 * the URL and body of a postUrl call.
 */
package com.sydeno.app.kunglin.activities;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView drops postUrl; this shadow keeps the last post. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    public String postedUrl;
    public String postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        // The body is decoded with the platform default charset; each later post overwrites both
        // fields.
        postedData = new String(postData);
    }
}
