/*
 * Website89873's WebView downloads become ACTION_VIEW intents for the URL, started from the
 * activity.
 */
package com.mivorio.dev65728.app200935;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Website89873's download listener: hands a file the WebView cannot show to a viewer app.
 */
final class DownloadListener89873 implements DownloadListener {
    private final Website89873 activity;

    DownloadListener89873(Website89873 activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // User agent, disposition, MIME type and length are ignored; only the URL is passed on.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
