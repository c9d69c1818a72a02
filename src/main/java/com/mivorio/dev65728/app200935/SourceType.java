/*
 * Maps the track type strings of playlist items to audio source kinds. fromTrackType scans
 * values() in declaration order, so "asset" gives ASSET, while null or an unknown string such as
 * "video" gives URI.
 */
package com.mivorio.dev65728.app200935;

/**
 * Kind of an episode's audio, named in R.array.Podcast4086_track_types by its type string: a
 * remote audio file, an asset under the playlist's folder, or a live stream.
 */
enum SourceType {
    URI("file"),
    ASSET("asset"),
    STREAM("stream");

    final String trackType;

    SourceType(String trackType) {
        this.trackType = trackType;
    }

    /**
     * The source type for a track type string; anything unknown is a remote file.
     */
    static SourceType fromTrackType(String trackType) {
        for (SourceType type : values()) {
            if (type.trackType.equals(trackType)) {
                return type;
            }
        }
        return URI;
    }
}
