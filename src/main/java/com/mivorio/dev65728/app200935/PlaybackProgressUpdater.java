/*
 * Periodic runnable for the podcast list screen that matches its seek bar's maximum and progress
 * to the audio service and shows the position as time text. It reposts updateRunnable every second
 * while playing. Without a seek bar it falls back to updateSeekBarState; without a service it does
 * nothing.
 */
package com.mivorio.dev65728.app200935;

final class PlaybackProgressUpdater implements Runnable {
    private final Podcast4086 podcast;

    PlaybackProgressUpdater(Podcast4086 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                podcast.seekBar.setMax(podcast.audioService.getDuration());
                // A position of -1 still goes to setProgress, which ProgressBar clamps into range,
                // while the text shows "0:00".
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    podcast.showTrackTitle(TimeFormatter.formatMillis(position));
                } else {
                    podcast.seekBar.setProgress(position);
                    podcast.showTrackTitle("0:00");
                }
                // Rescheduling stops once the service is not playing, so a paused track leaves the
                // bar at its last position.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            } else {
                podcast.updateSeekBarState();
            }
        }
    }
}
