/*
 * Shows FileDownloader progress, cancellation and errors on the Podcast4086_Episode screen. A
 * broadcast counts only when FROM_URI is non-empty and equals activity.getCurrentUri(). It then
 * updates the status text and the download progress bar, which is looked up once and kept in
 * activity.downloadProgress, and refreshes the cache menu items.
 */
package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4086_Episode activity;
	
	public EpisodeFileDownloaderReceiver(Podcast4086_Episode activity) {
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev65728.app200935.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                long current = intent.getLongExtra("com.mivorio.dev65728.app200935.extra.PROGRESS_BYTES", 0);
                long max = intent.getLongExtra("com.mivorio.dev65728.app200935.extra.TOTAL_BYTES", 0);
                // TOTAL_BYTES is 0 when unknown or absent; then only the byte count so far is
                // shown and the bar is left alone.
                if (max > 0) {
                    activity.showStatus(TimeFormatter.formatByteProgress(context, current, max, context.getString(R.string.downloading_x_of_y_bytesize)));

                    // ProgressBar takes ints, so both byte counts pass through toProgressValue
                    // before reaching the bar.
                    int currentCount = TimeFormatter.toProgressValue(current);
                    int maxCount =  TimeFormatter.toProgressValue(max);

                    // findViewById gives null when the layout lacks the bar, so the field is
                    // checked again before use.
                    if (activity.downloadProgress == null) {
                        activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                    }

                    if (activity.downloadProgress != null) {
                        activity.downloadProgress.setMax(maxCount);
                        activity.downloadProgress.setProgress(currentCount);
                        // The bar shows while the converted current value is below the converted
                        // max and hides once it reaches it, so a finished transfer clears it.
                        activity.downloadProgress.setVisibility(currentCount < maxCount ? View.VISIBLE : View.GONE);
                    }
                } else {
                    activity.showStatus(TimeFormatter.formatByteCount(context, current, context.getString(R.string.downloading_x_bytesize)));
                }

                // The menu items are refreshed on every progress broadcast, with or without a
                // known total.
                activity.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev65728.app200935.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                // Cancel and error both hide the bar and leave its values as they were.
                activity.updateStatus(CacheStatus.CANCELLED);

                if (activity.downloadProgress == null) {
                    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                }

                if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }

                activity.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev65728.app200935.FileDownloader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                String message = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE goes through the error_message format; otherwise the
                // generic ERROR status shows.
                if (message != null && message.length() > 0) {
                    activity.showStatus(context.getString(R.string.error_message, message));
                } else {
                    activity.updateStatus(CacheStatus.ERROR);
                }

                if (activity.downloadProgress == null) {
                    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                }

                if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }

                activity.updateCacheMenuItems();
            }
        }
    }
}
