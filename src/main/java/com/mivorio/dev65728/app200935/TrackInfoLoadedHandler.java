/*
 * Metadata callback that fills the podcast's track-info fields and shows dialog 2 once a lookup
 * completes. It removes dialog 3 and clears old info. It takes title and description from the item
 * and artist, album and year from the result. It then updates the views, sets showingTrackInfo and
 * refreshes the dialog before showing it.
 */
package com.mivorio.dev65728.app200935;

final class TrackInfoLoadedHandler implements MetadataCallback {
    final Podcast4086 podcast;
    final AudioItem item;

    TrackInfoLoadedHandler(Podcast4086 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(MetadataResult result) {
        podcast.removeDialog(3);
        Podcast4086.clearTrackInfo(podcast);
        podcast.trackInfoTitle = this.item.getTitle();
        // A null result is shown as info with blank artist, album and year rather than as an
        // error; shoutcast is blank in both cases.
        if (result != null) {
            podcast.trackInfoArtist = result.getArtist();
            podcast.trackInfoAlbum = result.getAlbum();
            podcast.trackInfoYear = result.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = this.item.getDescription();
        podcast.updateTrackInfoViews();
        podcast.showingTrackInfo = true;
        Podcast4086.refreshTrackInfoDialog(podcast);
        podcast.showDialog(2);
    }
}
