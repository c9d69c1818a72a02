package com.mivorio.dev65728.app200935;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads what a stream address answers. A .pls or .m3u playlist is parsed into its entries (the
 * stream URLs, relative ones resolved against the playlist's address) and its first title; any
 * other answer is the stream itself, named by its icy-name and icy-genre headers.
 */
final class MediaInfoParser {
    private static final int TIMEOUT = 15000;

    /**
     * Fetches url on the calling thread, so it must not be called on the main thread. An HTTP
     * error answer throws IOException.
     */
    MediaInfo parse(String url) throws IOException {
        MediaInfo info = new MediaInfo(this, (byte) 0);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode >= 400) {
                throw new IOException("HTTP " + responseCode + " for " + url);
            }
            String type = connection.getContentType();
            type = type != null ? type.toLowerCase(Locale.US) : "";
            // The address answered after redirects is the base of relative entries.
            String base = connection.getURL().toString();
            String path = connection.getURL().getPath().toLowerCase(Locale.US);
            if (path.endsWith(".pls") || type.startsWith("audio/x-scpls") || type.startsWith("audio/scpls")) {
                parsePls(connection, base, info);
            } else if (path.endsWith(".m3u") || type.startsWith("audio/x-mpegurl") || type.startsWith("audio/mpegurl")) {
                parseM3u(connection, base, info);
            } else {
                info.entries.add(url);
                info.title = header(connection, "icy-name");
                info.genre = header(connection, "icy-genre");
            }
        } finally {
            connection.disconnect();
        }
        return info;
    }

    /**
     * [playlist] with FileN=url and TitleN=text lines; the entries keep the file's order.
     */
    private void parsePls(HttpURLConnection connection, String base, MediaInfo info) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int equals = line.indexOf('=');
                if (equals <= 0) {
                    continue;
                }
                String key = line.substring(0, equals).toLowerCase(Locale.US);
                String value = line.substring(equals + 1).trim();
                if (key.startsWith("file") && value.length() > 0) {
                    addEntry(info, value, base);
                } else if (key.startsWith("title") && info.title.length() == 0) {
                    info.title = value;
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * One URL per line; comment lines start with '#', and #EXTINF:length,text gives a title.
     */
    private void parseM3u(HttpURLConnection connection, String base, MediaInfo info) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    if (comma >= 0 && info.title.length() == 0) {
                        info.title = line.substring(comma + 1).trim();
                    }
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    addEntry(info, line, base);
                }
            }
        } finally {
            reader.close();
        }
    }

    private static void addEntry(MediaInfo info, String entry, String base) {
        String url = NetworkUtils.resolveUrl(entry, base);
        if (url.length() > 0) {
            info.entries.add(url);
        }
    }

    private static String header(HttpURLConnection connection, String name) {
        String value = connection.getHeaderField(name);
        return value != null ? value : "";
    }
}
