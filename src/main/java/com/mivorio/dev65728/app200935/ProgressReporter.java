/*
 * Throttles download progress: each report call compares elapsed realtime with the last broadcast
 * and forwards to FileDownloader.broadcastProgress only when due. The worker thread calls report,
 * while cancelled is shared across threads.
 */
package com.mivorio.dev65728.app200935;

import android.os.SystemClock;

/**
 * Reports the progress of one FileDownloader download as PROGRESS broadcasts, at most every half
 * second plus the last one, and carries the flag that stops the download.
 */
final class ProgressReporter {
    private static final long INTERVAL_MS = 500;

    /**
     * Set from the main thread to stop the download running on the worker thread.
     */
    volatile boolean cancelled;
    private final FileDownloader downloader;
    private final String sourceUri;
    /**
     * -1 means nothing was sent yet, so the first call always broadcasts.
     */
    private long lastReportTime = -1;

    ProgressReporter(FileDownloader downloader, String sourceUri) {
        this.downloader = downloader;
        this.sourceUri = sourceUri;
    }

    /**
     * total is -1 when the server did not send the length.
     */
    void report(long progress, long total) {
        long now = SystemClock.elapsedRealtime();
        // Example: calls at 0, 200 and 600 ms broadcast at 0 (first call) and 600 ms, skipping
        // 200; progress equal to total always broadcasts, and with total -1 only the time rule
        // applies.
        if (lastReportTime < 0 || progress == total || now - lastReportTime >= INTERVAL_MS) {
            lastReportTime = now;
            downloader.broadcastProgress(sourceUri, progress, total);
        }
    }
}
