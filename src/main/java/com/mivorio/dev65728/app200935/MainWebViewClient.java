/*
 * Pairs with MainChromeClient, which clears showProgressOnMenu and hides the spinner at 100%
 * progress. Only onPageStarted is overridden, so other WebViewClient callbacks keep their
 * defaults.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Website89869's WebView client: shows the refresh spinner when a page starts loading (through
 * showProgressOnMenu, which onCreateOptionsMenu reads when the menu comes later).
 */
final class MainWebViewClient extends WebViewClient {
    private final Website89869 activity;

    MainWebViewClient(Website89869 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.showProgressOnMenu = true;
        activity.showProgress();
    }
}
