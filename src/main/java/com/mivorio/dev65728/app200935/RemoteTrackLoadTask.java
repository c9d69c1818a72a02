/*
 * Runs as an AsyncTask: doInBackground opens the URL, readStreamInfo reads the headers and at most
 * one metadata block, and onPostExecute hands the joined text to the TrackInfoCallback on the main
 * thread. The callback field is the only state shared between threads' callbacks; onCancelled
 * clears it and onPostExecute checks it.
 */
package com.mivorio.dev65728.app200935;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads what a live Shoutcast/Icecast stream tells about itself, off the main thread: the title
 * now playing from the first metadata block in the audio, and the station's name from the
 * icy-name response header. The non-empty values, one a line, go to the callback; null goes there
 * when the stream cannot be read. Nothing is reported after cancellation.
 */
final class RemoteTrackLoadTask extends AsyncTask<String, Void, String> implements TrackInfoTask {
    /**
     * Prefix searched for in the metadata block; its 13 characters are skipped to reach the title.
     */
    private static final String STREAM_TITLE = "StreamTitle='";

    private TrackInfoCallback callback;

    RemoteTrackLoadTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only the first URL is read.
            return readStreamInfo(urls[0]);
        } catch (IOException e) {
            // An IOException turns into null, the result that stands for an unreadable stream.
            return null;
        }
    }

    private static String readStreamInfo(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Asks the server to put metadata blocks into the audio it sends.
        connection.setRequestProperty("Icy-MetaData", "1");
        try {
            DataInputStream audio = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            String streamTitle = null;
            // A missing or unparsable icy-metaint gives 0, so no audio is read and only the
            // icy-name header can be reported.
            int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInterval > 0) {
                // metaInterval bytes of audio come first, then one length byte (in units of 16
                // bytes) and the metadata block, padded with zeros.
                audio.readFully(new byte[metaInterval]);
                // Example: a length byte of 3 means a 48-byte block; a byte of 0 means an empty
                // block, and then no title is found.
                byte[] block = new byte[audio.readUnsignedByte() * 16];
                audio.readFully(block);
                // Zero padding stays in the string but lies after the title's closing "';", so it
                // never reaches the result.
                streamTitle = parseStreamTitle(new String(block, "UTF-8"));
            }
            StringBuilder info = new StringBuilder();
            appendLine(info, streamTitle);
            appendLine(info, connection.getHeaderField("icy-name"));
            // The result is an empty string, not null, when neither a title nor a name was found.
            return info.toString();
        } finally {
            // The connection is released even when a read throws.
            connection.disconnect();
        }
    }

    /**
     * The block reads like StreamTitle='Artist - Title';StreamUrl='';. The title may itself hold
     * quotes, so it ends at the first "';".
     */
    private static String parseStreamTitle(String metadata) {
        // Example: "StreamTitle='A - B';StreamUrl='';" gives start 0, the search for "';" begins
        // at 13 and finds 18, so the result is "A - B". When the prefix is absent start is -1 and
        // null is returned whatever end is.
        int start = metadata.indexOf(STREAM_TITLE);
        int end = metadata.indexOf("';", start + STREAM_TITLE.length());
        return start >= 0 && end >= 0 ? metadata.substring(start + STREAM_TITLE.length(), end) : null;
    }

    private static void appendLine(StringBuilder info, String value) {
        if ((value != null) && (value.length() > 0)) {
            // The newline goes only between two values, so a single value has no separator.
            if (info.length() > 0) {
                info.append('\n');
            }
            info.append(value);
        }
    }

    /**
     * Dropping the callback here means nothing is reported after cancellation.
     */
    @Override
    protected void onCancelled() {
        callback = null;
    }

    @Override
    protected void onPostExecute(String info) {
        // Runs on the main thread; the callback is skipped when the task was cancelled.
        if (!isCancelled() && callback != null) {
            callback.onStreamInfo(info);
        }
    }
}
