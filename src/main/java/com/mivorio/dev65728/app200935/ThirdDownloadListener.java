/*
 * Sends every download that the WebView starts to the system as a view intent on its URL.
 */
package com.mivorio.dev65728.app200935;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Website89872's download listener: hands a file the WebView cannot show to a viewer app.
 */
final class ThirdDownloadListener implements DownloadListener {
    private final Website89872 activity;

    ThirdDownloadListener(Website89872 activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // Only the URL is used; the MIME type, user agent and length are dropped, so the receiving
        // app works out what the file is.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
