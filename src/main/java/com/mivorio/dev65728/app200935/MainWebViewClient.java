package com.mivorio.dev65728.app200935;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Website89869's WebView client: shows the refresh spinner while a page loads (through
 * showProgressOnMenu, which onCreateOptionsMenu reads when the menu comes later), keeps web links
 * in the WebView and hands other schemes (mailto:, tel:, market:) to the app that handles them.
 */
final class MainWebViewClient extends WebViewClient {
    private final Website89869 activity;

    MainWebViewClient(Website89869 activity, byte marker) {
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

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no app for this scheme: the link does nothing
        }
        return true;
    }
}
