/*
 * Marks a page load as running in Website89872 each time its WebView begins a page.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Website89872's WebView client: shows the refresh spinner when a page starts loading (through
 * showProgressOnMenu, which onCreateOptionsMenu reads when the menu comes later).
 */
final class ThirdWebViewClient extends WebViewClient {
    private final Website89872 activity;

    ThirdWebViewClient(Website89872 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The flag is set before showProgress, so the menu state matches the spinner even if the
        // menu is rebuilt.
        activity.showProgressOnMenu = true;
        activity.showProgress();
    }
}
