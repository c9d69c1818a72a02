/*
 * Immutable pair of a stream URL and a local-file flag. empty() hands out one shared instance
 * whose empty URL stands for "nothing found".
 */
package com.mivorio.dev65728.app200935;

/**
 * Where an item's audio is read from: the URL to stream, and whether it is a local file.
 */
final class MediaSource {
    private static final MediaSource EMPTY = new MediaSource("", false);

    private final String streamUrl;
    private final boolean local;

    MediaSource(String streamUrl, boolean local) {
        this.streamUrl = streamUrl;
        this.local = local;
    }

    static MediaSource empty() {
        return EMPTY;
    }

    String getStreamUrl() {
        return streamUrl;
    }

    boolean isLocal() {
        return local;
    }
}
