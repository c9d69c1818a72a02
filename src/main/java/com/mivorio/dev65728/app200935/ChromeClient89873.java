/*
 * Passes WebView callbacks on to the Website89873 screen. It clears the screen's loading flag,
 * calls hideProgress and reads the screen's geolocationEnabled flag.
 */
package com.mivorio.dev65728.app200935;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Website89873's WebView chrome client: hides the refresh spinner once a page has loaded, and
 * answers a page's location request with the screen's geolocationEnabled setting.
 */
final class ChromeClient89873 extends WebChromeClient {
    private final Website89873 activity;

    ChromeClient89873(Website89873 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress runs from 0 to 100, and only a finished load clears the flag.
        if (newProgress == 100) {
            activity.loading = false;
            activity.hideProgress();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        // The final false tells WebView not to remember the answer, so later requests prompt
        // again.
        callback.invoke(origin, activity.geolocationEnabled, false);
    }
}
