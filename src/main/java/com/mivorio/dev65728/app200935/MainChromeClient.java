/*
 * Relays WebView events to Website89869: a finished load clears showProgressOnMenu, the flag
 * MainWebViewClient sets on page start, and hides the spinner; location requests get its
 * geolocationEnabled value.
 */
package com.mivorio.dev65728.app200935;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Website89869's WebView chrome client: hides the refresh spinner once a page has loaded, and
 * answers a page's location request with the screen's geolocationEnabled setting.
 */
final class MainChromeClient extends WebChromeClient {
    private final Website89869 activity;

    MainChromeClient(Website89869 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            activity.showProgressOnMenu = false;
            activity.hideProgress();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        // retain is false, so the WebView asks again on the origin's next request.
        callback.invoke(origin, activity.geolocationEnabled, false);
    }
}
