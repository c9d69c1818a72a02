/*
 * Starts Website89873's refresh indicator each time its WebView begins loading a page.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Website89873's WebView client: shows the refresh spinner when a page starts loading (through loading,
 * which onCreateOptionsMenu reads when the menu comes later).
 */
final class WebClient89873 extends WebViewClient {
    private final Website89873 activity;

    WebClient89873(Website89873 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The flag must already be true for an options menu that is created after this call, so it
        // is set before showProgress.
        activity.loading = true;
        activity.showProgress();
    }
}
