package com.mivorio.dev65728.app200935;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Website89869's WebView chrome client: answers a page's location request with the screen's
 * geolocationEnabled setting.
 */
final class MainChromeClient extends WebChromeClient {
    private final Website89869 activity;

    MainChromeClient(Website89869 activity, byte marker) {
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        callback.invoke(origin, activity.geolocationEnabled, false);
    }
}
