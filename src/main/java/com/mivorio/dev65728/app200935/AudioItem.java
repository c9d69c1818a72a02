/*
 * Value type for one playlist entry, built from a builder, from seven fields or from a Parcel.
 * Most fields are package-visible so AudioService can copy and adjust them, and url starts equal
 * to uri until something replaces it.
 */
package com.mivorio.dev65728.app200935;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode: its identity (uri, also the cache key), the URL it plays from, its texts and its
 * kind. Text fields are never null.
 */
public class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built once; empty() hands out this same instance every time.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    /**
     * The identity used by matches and as the cache key; url may later differ from it.
     */
    String uri;
    String url;
    String title;
    String artist;
    String album;
    String genre;
    String artworkUrl;
    String description;
    String date;
    int duration;
    SourceType sourceType;

    AudioItem(AudioItemBuilder builder) {
        // Both uri and url come from builder.url; description and date become empty strings.
        this(builder.sourceType, builder.url, builder.title, "", "", builder.artist, builder.duration);
        this.album = builder.album;
        this.genre = builder.genre;
        this.artworkUrl = builder.artworkUrl;
    }

    /**
     * Sets url to uri and clears album, genre and artworkUrl; callers that need them set them
     * afterwards.
     */
    AudioItem(SourceType sourceType, String uri, String title, String description, String date, String artist, int duration) {
        this.sourceType = sourceType;
        this.uri = uri;
        this.url = uri;
        this.title = title;
        this.description = description;
        this.date = date;
        this.artist = artist;
        this.album = "";
        this.genre = "";
        this.artworkUrl = "";
        this.duration = duration;
    }

    AudioItem(Parcel in) {
        // Java evaluates the arguments left to right, so the reads follow the first seven writes
        // of writeToParcel.
        this(SourceType.valueOf(in.readString()), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
        // Read separately because the delegated constructor has just set url to uri.
        this.url = in.readString();
        this.album = in.readString();
        this.genre = in.readString();
        this.artworkUrl = in.readString();
    }

    static AudioItem empty() {
        return EMPTY;
    }

    String getUri() {
        return uri;
    }

    String getUrl() {
        return url;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getGenre() {
        return genre;
    }

    String getDescription() {
        return description;
    }

    String getDate() {
        return date;
    }

    /**
     * Duration in seconds, 0 when unknown.
     */
    int getDuration() {
        return duration;
    }

    boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    boolean isLiveStream() {
        return sourceType == SourceType.STREAM;
    }

    /**
     * Only remote files can be downloaded into the cache.
     */
    boolean isCacheable() {
        return sourceType == SourceType.URI;
    }

    MediaSource getMediaSource() {
        // Plays from url, which may be a resolved stream address rather than uri.
        return new MediaSource(url, isAsset());
    }

    /**
     * Same episode: same uri. Null never matches.
     */
    boolean matches(AudioItem other) {
        // Only uri is compared, so two items with different addresses or texts still match.
        return other != null && uri.equals(other.uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must stay in step with the Parcel constructor: the seven constructor fields,
        // then url, album, genre and artworkUrl.
        out.writeString(sourceType.name());
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(date);
        out.writeString(artist);
        out.writeInt(duration);
        out.writeString(url);
        out.writeString(album);
        out.writeString(genre);
        out.writeString(artworkUrl);
    }
}
