/*
 * Periodic runnable that copies the audio service's position into the episode's seek bar and time
 * text. While playback continues, it reposts itself on the seek bar one second later. Once the
 * service is paused, stopped or gone it stops rescheduling, so whatever resumes playback must post
 * it again.
 */
package com.mivorio.dev65728.app200935;

final class EpisodeProgressUpdater implements Runnable {
    private final Podcast4086_Episode episode;

    EpisodeProgressUpdater(Podcast4086_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar == null || episode.audioService == null) {
            return;
        }

        // A service that is neither playing nor paused has no position to show, so the run ends
        // without reposting.
        boolean active = episode.audioService.isPlaying() || episode.audioService.isPaused();
        if (!active) {
            return;
        }

        boolean playlistMatches = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist());
        boolean trackMatches = playlistMatches && episode.audioService.getTrackIndex() == episode.trackIndex;
        // Position is copied only when the service is on this episode's track in this playlist; a
        // zero or negative position shows "0:00".
        if (trackMatches) {
            int position = episode.audioService.getPosition();
            if (position > 0) {
                episode.seekBar.setProgress(position);
                episode.setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
                episode.seekBar.setProgress(0);
                episode.setCurrentTime("0:00");
            }
        }

        if (episode.audioService.isPlaying()) {
            // This posts the episode's progressUpdater field, so the chain continues through
            // whichever runnable that field holds.
            episode.seekBar.postDelayed(episode.progressUpdater, 1000);
        }
    }
}
