/*
 * Fetches one address and decides, from the final URL's path and the Content-Type, whether the
 * answer is a .pls playlist, an .m3u playlist or a stream. parse() opens the connection and picks
 * the case. readEntries() reads a playlist body line by line and adds its entries to the MediaInfo
 * in order. The connection is disconnected before parse() returns or throws.
 */
package com.mivorio.dev65728.app200935;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads what a stream address answers. A .pls or .m3u playlist is parsed into its entries (the
 * stream URLs, relative ones resolved against the playlist's address); any other answer is the
 * stream itself, its only entry.
 */
final class MediaInfoParser {

    /**
     * Fetches url on the calling thread, so it must not be called on the main thread.
     */
    MediaInfo parse(String url) throws IOException {
        MediaInfo info = new MediaInfo(this);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // String.valueOf turns a missing content type into the text "null", so the contains()
            // tests below never see null.
            String type = String.valueOf(connection.getContentType()).toLowerCase(Locale.US);
            // The address answered after redirects is the base of relative entries.
            String base = connection.getURL().toString();
            String path = connection.getURL().getPath().toLowerCase(Locale.US);
            // A .pls is known by its path or by a content type containing "scpls". An .m3u is
            // known by its path or by "mpegurl", which also covers "audio/x-mpegurl".
            boolean pls = path.endsWith(".pls") || type.contains("scpls");
            if (pls || path.endsWith(".m3u") || type.contains("mpegurl")) {
                readEntries(connection, base, pls, info);
            } else {
                // The stream case keeps the url exactly as given, not the address reached after
                // redirects.
                info.entries.add(url);
            }
        } finally {
            connection.disconnect();
        }
        return info;
    }

    /**
     * The FileN=url lines of a .pls, or the lines of a .m3u that are not comments ('#'), in order.
     */
    private static void readEntries(HttpURLConnection connection, String base, boolean pls, MediaInfo info)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (pls) {
                    int equals = line.indexOf('=');
                    line = line.toLowerCase(Locale.US).startsWith("file") && equals > 0
                            ? line.substring(equals + 1).trim() : "";
                }
                if (line.length() > 0 && !line.startsWith("#")) {
                    String entry = NetworkUtils.resolveUrl(line, base);
                    // Entries that come back empty from resolution are dropped.
                    if (entry.length() > 0) {
                        info.entries.add(entry);
                    }
                }
            }
        } finally {
            reader.close();
        }
    }
}
