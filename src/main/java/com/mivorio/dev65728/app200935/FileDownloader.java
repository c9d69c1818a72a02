/*
 * Downloads a URL to a file on the IntentService worker thread and reports each stage with
 * default-category broadcasts keyed by the source URI. onHandleIntent reads the start extras and
 * calls downloadToFile, which resolves the target file, holds a Wi-Fi lock, announces DOWNLOADING
 * and writes the response through DownloadHelper with a ProgressReporter built around this
 * service. Cancellation arrives on the main thread through onStartCommand with ACTION_CANCEL or
 * through onDestroy; both set the volatile cancelled flag and the current reporter's flag. When
 * downloadToFile returns, onHandleIntent broadcasts CANCELLED or DOWNLOADED, or nothing more if an
 * error was already broadcast.
 */
package com.mivorio.dev65728.app200935;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    // Actions
    public static final String ACTION_CANCEL ="com.mivorio.dev65728.app200935.FileDownloader.action.CANCEL";

    // Broadcast actions
    public static final String BROADCAST_ERROR ="com.mivorio.dev65728.app200935.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_DOWNLOADING ="com.mivorio.dev65728.app200935.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_PROGRESS ="com.mivorio.dev65728.app200935.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_DOWNLOADED ="com.mivorio.dev65728.app200935.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_CANCELLED ="com.mivorio.dev65728.app200935.FileDownloader.broadcast.CANCELLED";

    // Broadcast extras
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev65728.app200935.extra.ERROR_MESSAGE";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev65728.app200935.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev65728.app200935.extra.TO_PATH";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev65728.app200935.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev65728.app200935.extra.TOTAL_BYTES";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev65728.app200935.extra.AUTOPLAY";

    // Start extras
    private static final String EXTRA_OVERWRITE = "com.mivorio.dev65728.app200935.extra.OVERWRITE";
    private static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev65728.app200935.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev65728.app200935.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Volatile because it is written on the main thread by onStartCommand and onDestroy but read
     * on the worker thread after the download returns.
     */
    private volatile boolean cancelled;
    /**
     * Set on the worker thread and read by onStartCommand to decide whether a cancel request
     * targets the download in progress.
     */
    private volatile String sourceUri;
    /**
     * Holds the reporter of the current download so the cancel paths can set its cancelled field
     * while it is writing.
     */
    ProgressReporter downloadTask;

    public FileDownloader() {
        super("FileDownloader");
    }

    private void broadcastError(String sourceUri, String msg) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, sourceUri);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, msg);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Package-private rather than private, so other classes in the package can send progress with
     * the byte counts as long extras.
     */
    final void broadcastProgress(String sourceUri, long progress, long total) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PROGRESS);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, sourceUri);
        broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, progress);
        broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, total);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastCancelled(String sourceUri) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_CANCELLED);
        broadcastIntent.putExtra(EXTRA_FROM_URI, sourceUri);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        //Capture the URL we're going to download, so it's available if we need to cancel
        sourceUri = intent.getStringExtra(EXTRA_FROM_URI);
        String destPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // With no overwrite extra the existing target is replaced.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // The error broadcast may carry a null source URI here, so receivers must not rely on it.
        if (sourceUri == null || destPath == null)
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
        else {
            File downloadedFile = downloadToFile(sourceUri, destPath, acceptHeader, unacceptable, overwrite);
            // Checked before the result, so a download cancelled after it had produced a file is
            // still reported as cancelled, not as downloaded.
            if (cancelled) {
                broadcastCancelled(sourceUri);
            } else if (downloadedFile != null) {
                // Autoplay is only copied from the start intent into the DOWNLOADED broadcast; it
                // defaults to false.
                boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_DOWNLOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FROM_URI, sourceUri);
                broadcastIntent.putExtra(EXTRA_TO_PATH, downloadedFile.getAbsolutePath());
                broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
                sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * Returns the resolved file on success or when an existing file is kept, and null for null
     * arguments or after broadcasting an IOException as an error.
     */
    private File downloadToFile(String sourceUri, String destPath, String acceptHeader, Collection unacceptable, boolean overwrite) {
        if (sourceUri == null || destPath == null) {
            return null;
        }

        File tempResults;

        //If the requested target path is a directory then so we'll append the source filename
        //and return the full path for the resulting file.
        File tempFile = new File(destPath);
        // For example destPath "/sdcard/Music" (a directory) with source ".../song.mp3" resolves
        // to /sdcard/Music/song.mp3; this exception is thrown before the try block, so it is not
        // turned into an error broadcast.
        if (tempFile.isDirectory()) {
            String filename = URLUtil.guessFileName(sourceUri, null, null);
            if (filename == null)
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            tempResults = new File(tempFile, filename);
        } else {
            tempResults = tempFile;
        }

        // Unless overwrite is true, stop if the target file already
        // exists.
        if (!overwrite && tempResults.exists()) {
            // No DOWNLOADING broadcast and no network access happen here, yet onHandleIntent still
            // reports this existing file as DOWNLOADED.
            return tempResults;
        }

        //Obtain a wifi lock
        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,"Mivorio-FileDownloader");
        try {
            //Lock it.
            if (wifiLock!=null) {
                // Without reference counting, the single release in the finally block undoes the
                // acquire regardless of how many times acquire ran.
                wifiLock.setReferenceCounted(false);
                // A device that refuses the lock only logs the exception and the download
                // continues unlocked.
                try { wifiLock.acquire(); } catch (UnsupportedOperationException e) { e.printStackTrace(); }
            }

            String destAbsolutePath = tempResults.getAbsolutePath();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_DOWNLOADING);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FROM_URI, sourceUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, destAbsolutePath);
            sendBroadcast(broadcastIntent);

            // A new reporter per download is published in the field first, so a cancel arriving
            // during the write reaches the reporter that is actually in use.
            downloadTask = new ProgressReporter(this, sourceUri);
            ProgressReporter reporter = downloadTask;
            if (sourceUri == null)
                throw new IllegalArgumentException("spec cannot be null");
            HttpURLConnection connection = DownloadHelper.openConnection(sourceUri, acceptHeader, null, 30000, 60000);
            // Without a connection nothing is written, so it is an error and not a download.
            if (connection == null)
                throw new IOException(getString(R.string.error_unable_to_start_download));
            try {
                // Refuse responses whose content type is in the unacceptable list
                if (unacceptable != null && DownloadHelper.hasContentType(connection, unacceptable))
                    throw new FileNotFoundException("Unacceptable content-type.");
                DownloadHelper.writeToFile(connection, tempResults, reporter);
            } finally {
                // Runs whether the write succeeds or throws, so the connection is released before
                // the outer catch broadcasts the error.
                connection.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The exception message can be null, in which case the error extra is null.
            broadcastError(sourceUri, e.getMessage());
            return null;
        } finally {
            //Release the wifi lock
            if (wifiLock!=null && wifiLock.isHeld())
                wifiLock.release();
        }

        // Reached only when the write finished without an IOException.
        return tempResults;
    }

    @Override
    public void onDestroy() {
        // Stopping the service also flags the worker and the active reporter, so a running write
        // sees the cancellation.
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent iIntent, int iFlags, int iStartId) {
        if (iIntent != null) {
            String aAction = iIntent.getAction();
            if (aAction != null) {

                if (aAction.equals(ACTION_CANCEL)) {
                    String aFileToCancel = iIntent.getStringExtra(EXTRA_FROM_URI);
                    // A null URI cancels whatever is running; otherwise the URI must be non-empty
                    // and equal the one in progress, so an empty string cancels nothing.
                    if (aFileToCancel == null || (aFileToCancel.length() > 0 && aFileToCancel.equals(sourceUri))) {
                        cancelled = true;
                        if (downloadTask != null) {
                            downloadTask.cancelled = true;
                        }
                        // The cancellation is announced right away and the service stops itself,
                        // rather than waiting for the worker to notice the flag.
                        broadcastCancelled(sourceUri);
                        stopSelf();
                    }
                }
            }
        }

        // Cancel requests are handled above only; the super call queues every other intent for onHandleIntent.
        return iIntent != null && ACTION_CANCEL.equals(iIntent.getAction()) ? START_NOT_STICKY : super.onStartCommand(iIntent, iFlags, iStartId);
    }
}
