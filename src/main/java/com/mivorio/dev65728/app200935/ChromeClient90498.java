package com.mivorio.dev65728.app200935;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Website90498's WebView chrome client: answers a page's location request with the screen's
 * geolocationEnabled setting.
 */
final class ChromeClient90498 extends WebChromeClient {
    private final Website90498 activity;

    ChromeClient90498(Website90498 activity, byte marker) {
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        callback.invoke(origin, activity.geolocationEnabled, false);
    }
}
