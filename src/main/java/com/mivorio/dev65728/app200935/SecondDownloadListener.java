/*
 * Opens a download URL with ACTION_VIEW; user agent, content disposition, MIME type and length are
 * not used.
 */
package com.mivorio.dev65728.app200935;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Website89871's download listener: hands a file the WebView cannot show to a viewer app.
 */
final class SecondDownloadListener implements DownloadListener {
    private final Website89871 activity;

    SecondDownloadListener(Website89871 activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // The intent holds only the parsed URL, with no MIME type, so the viewer is chosen from
        // the URL alone.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
