/*
 * A download runs openConnection, then hasContentType, whose header read sends the request, then
 * writeToFile, which streams the body. The ProgressReporter's cancelled flag is polled between
 * reads and decides whether the written file is kept.
 */
package com.mivorio.dev65728.app200935;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP steps of a FileDownloader download: open the connection, vet the reply's content type and
 * stream the body into a file.
 */
final class DownloadHelper {
    private DownloadHelper() {
    }

    /**
     * Opens a GET connection to url with the given Accept and User-Agent headers (each left out
     * when null) and connect/read timeouts in ms.
     */
    static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        // openConnection does not connect yet, and GET is HttpURLConnection's default method, so
        // timeouts and headers can still be set before the first header read.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A timeout of 0 means waiting without limit.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null)
            connection.setRequestProperty("Accept", acceptHeader);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }

    /**
     * True when the reply's content type, without parameters, is one of contentTypes.
     */
    static boolean hasContentType(HttpURLConnection connection, Collection contentTypes) {
        String contentType = connection.getContentType();
        if (contentType == null)
            return false;
        int end = contentType.indexOf(';');
        if (end >= 0)
            contentType = contentType.substring(0, end);
        // Parameters are cut off and the rest trimmed and lowercased, so "Text/HTML;
        // charset=UTF-8" becomes "text/html"; contentTypes must therefore hold lowercase entries
        // to match.
        return contentTypes.contains(contentType.trim().toLowerCase());
    }

    /**
     * Writes the reply body to file, reporting progress, until the end or until the reporter is
     * cancelled. A file left incomplete, by cancelling or by an error, is deleted so that it is
     * never taken for a finished download.
     */
    static void writeToFile(HttpURLConnection connection, File file, ProgressReporter reporter) throws IOException {
        boolean complete = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // getContentLength gives -1 when the length is unknown, and that -1 reaches report
            // unchanged as total.
            long total = connection.getContentLength();
            byte[] buffer = new byte[8192];
            long progress = 0;
            int count;
            // cancelled is checked before every read, so a cancel stops the copy within one
            // 8192-byte buffer.
            while (!reporter.cancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                progress += count;
                reporter.report(progress, total);
            }
            complete = !reporter.cancelled;
        } finally {
            // Runs after both streams are closed, also when an exception propagates, so the
            // partial file is deleted before the error reaches the caller.
            if (!complete)
                file.delete();
        }
    }
}
