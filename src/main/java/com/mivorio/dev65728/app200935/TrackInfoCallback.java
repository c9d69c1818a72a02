/*
 * Receives the outcome of a stream info lookup and writes it into Podcast4086's track info fields
 * before opening the dialog.
 */
package com.mivorio.dev65728.app200935;

/**
 * Takes a live stream's own description from RemoteTrackLoadTask and opens the track info dialog
 * with it in the Shoutcast field, next to the item's title and description. A stream that could
 * not be read ends the lookup with the error toast instead.
 */
final class TrackInfoCallback {
    private final Podcast4086 podcast;
    private final AudioItem item;

    TrackInfoCallback(Podcast4086 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * shoutcast holds the stream's values one a line (it may be empty), or is null on failure.
     */
    void onStreamInfo(String shoutcast) {
        // The fields are cleared first on both paths, so neither the error toast nor the dialog
        // keeps an earlier track's values.
        Podcast4086.clearTrackInfo(podcast);
        if (shoutcast == null) {
            new TrackInfoErrorRunnable(podcast).run();
            return;
        }
        podcast.removeDialog(3);
        podcast.trackInfoTitle = item.getTitle();
        // A stream carries no artist, album or year tags.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = shoutcast;
        podcast.trackInfoDescription = item.getDescription();
        // All the fields are set before updateTrackInfoViews and the refresh, so dialog 2 opens
        // with this stream's values. An empty shoutcast string still opens it.
        podcast.updateTrackInfoViews();
        podcast.showingTrackInfo = true;
        Podcast4086.refreshTrackInfoDialog(podcast);
        podcast.showDialog(2);
    }
}
