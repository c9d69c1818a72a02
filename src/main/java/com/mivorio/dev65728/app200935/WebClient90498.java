/*
 * Starts Website90498's refresh indicator each time its WebView begins loading a page.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Website90498's WebView client: shows the refresh spinner when a page starts loading (through loading,
 * which onCreateOptionsMenu reads when the menu comes later).
 */
final class WebClient90498 extends WebViewClient {
    private final Website90498 activity;

    WebClient90498(Website90498 activity) {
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
