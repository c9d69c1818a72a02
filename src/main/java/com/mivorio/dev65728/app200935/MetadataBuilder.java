/*
 * Mutable builder: each setter stores one tag and returns the same builder, so calls can be
 * chained. build() copies the current values into a new MetadataResult, and the builder can keep
 * being changed afterwards.
 */
package com.mivorio.dev65728.app200935;

/**
 * Collects the tags of one audio file and makes the MetadataResult.
 */
public final class MetadataBuilder {
    /**
     * Tags stay null until set, and build() passes null on, which MetadataResult reads as a tag
     * the file lacks.
     */
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public MetadataBuilder() {
    }

    MetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    MetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    MetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    MetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    MetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    MetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    MetadataResult build() {
        return new MetadataResult(title, artist, album, year, duration, genre);
    }
}
