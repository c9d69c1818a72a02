package com.mivorio.dev65728.app200935;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Website89871's WebView client: shows the refresh spinner while a page loads (through
 * showProgressOnMenu, which onCreateOptionsMenu reads when the menu comes later).
 */
final class SecondWebViewClient extends WebViewClient {
    private final Website89871 activity;

    SecondWebViewClient(Website89871 activity, byte marker) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.showProgressOnMenu = true;
        activity.showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.showProgressOnMenu = false;
        activity.hideProgress();
    }
}
