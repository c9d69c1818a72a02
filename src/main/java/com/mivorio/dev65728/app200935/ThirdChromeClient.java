package com.mivorio.dev65728.app200935;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Website89872's WebView chrome client: answers a page's location request with the screen's
 * geolocationEnabled setting.
 */
final class ThirdChromeClient extends WebChromeClient {
    private final Website89872 activity;

    ThirdChromeClient(Website89872 activity, byte marker) {
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        callback.invoke(origin, activity.geolocationEnabled, false);
    }
}
