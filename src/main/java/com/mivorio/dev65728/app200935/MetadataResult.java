/*
 * Immutable holder of six tag strings, with getters for artist, album and year only.
 */
package com.mivorio.dev65728.app200935;

/**
 * Tags read from one audio file. A tag the file lacks is null; empty() has every tag empty.
 */
final class MetadataResult {
    /**
     * Shared instance whose tags are "" rather than null, so it differs from a result in which
     * every tag was missing.
     */
    private static final MetadataResult EMPTY = new MetadataResult("", "", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    /** Duration in milliseconds, as the retriever gives it. */
    private final String duration;
    private final String genre;

    MetadataResult(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static MetadataResult empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
