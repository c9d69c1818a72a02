/*
 * Marks the start of a page load: sets the flag the options menu reads and shows progress;
 * SecondChromeClient clears both at full progress.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Website89871's WebView client: shows the refresh spinner when a page starts loading (through
 * showProgressOnMenu, which onCreateOptionsMenu reads when the menu comes later).
 */
final class SecondWebViewClient extends WebViewClient {
    private final Website89871 activity;

    SecondWebViewClient(Website89871 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The flag is set before showProgress so a menu created later still shows the spinner.
        activity.showProgressOnMenu = true;
        activity.showProgress();
    }
}
