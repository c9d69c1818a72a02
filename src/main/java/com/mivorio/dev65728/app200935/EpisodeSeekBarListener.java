/*
 * Seek bar listener for the episode screen that reacts only to user drags. It seeks the audio
 * service when that service is on this episode's track. It always updates the time text and stores
 * the dragged position in the cache service under the current uri. The touch start and stop
 * callbacks do nothing.
 */
package com.mivorio.dev65728.app200935;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final Podcast4086_Episode episode;

    EpisodeSeekBarListener(Podcast4086_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Progress set from code, such as by the progress updater, arrives with fromUser false and
        // is ignored, so updates are not fed back into seekTo.
        if (fromUser && episode.audioService != null) {
            boolean playlistMatches = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist());
            boolean trackMatches = playlistMatches && episode.audioService.getTrackIndex() == episode.trackIndex;
            if (trackMatches) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.cacheService != null) {
                // Storing the position even when the service plays another track keeps the drag
                // remembered for this episode.
                episode.cacheService.putInt(episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
