/*
 * Runnable that shows track info built only from the item itself, after removing dialog 3. Title
 * and description come from the item, and artist, album, year and shoutcast are blanked. It then
 * updates the views, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev65728.app200935;

final class TrackInfoFallbackRunnable implements Runnable {
    private final Podcast4086 podcast;
    private final AudioItem item;

    TrackInfoFallbackRunnable(Podcast4086 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast4086.clearTrackInfo(podcast);
        // Here the dialog refresh runs before the fields are filled, whereas
        // TrackInfoLoadedHandler refreshes after filling them.
        Podcast4086.refreshTrackInfoDialog(podcast);
        podcast.trackInfoTitle = this.item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = this.item.getDescription();
        podcast.updateTrackInfoViews();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
