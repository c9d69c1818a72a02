/*
 * Turns play times and byte counts into status line strings and ProgressBar values. formatMillis
 * drops the part below a second before formatSeconds splits minutes from seconds, so 3999 ms shows
 * as "0:03".
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Formats play times as "m:ss" and download sizes for the status line.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    static String formatMillis(int millis) {
        return formatSeconds(millis / 1000);
    }

    static String formatSeconds(int seconds) {
        // Minutes do not wrap into hours, so 3725 s gives "62:05". Locale.US keeps the digits the
        // same on every device.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Fills format (two placeholders: current, total) with the sizes as Formatter writes them.
     */
    static String formatByteProgress(Context context, long current, long max, String format) {
        return String.format(format, Formatter.formatFileSize(context, current),
                Formatter.formatFileSize(context, max));
    }

    static String formatByteCount(Context context, long current, String format) {
        return String.format(format, Formatter.formatFileSize(context, current));
    }

    /**
     * Bytes as a ProgressBar value: counted in KB, so files over 2 GB still fit in an int.
     */
    static int toProgressValue(long bytes) {
        // Integer division truncates the value; for example, 1,500,000 bytes gives 1464.
        return (int) (bytes / 1024);
    }
}
